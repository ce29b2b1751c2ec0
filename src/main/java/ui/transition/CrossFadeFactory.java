package ui.transition;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;

/**
 * Factory class for creating {@link CrossFadeTransition} instances.
 */
public class CrossFadeFactory implements TransitionFactory<Drawable> {
  public CrossFadeTransition transition;
  public final int duration;
  public final boolean crossFadeEnabled;

  public CrossFadeFactory(int duration, boolean crossFadeEnabled) {
    this.duration = duration;
    this.crossFadeEnabled = crossFadeEnabled;
  }

  @Override
  public Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
    // Memory-cache hits show at once with no fade. isFirstResource is ignored, so first and later
    // resources both fade.
    if (dataSource == DataSource.MEMORY_CACHE) {
      return NoTransition.get();
    } else {
      return getResourceTransition();
    }
  }

  /**
   * Created on first use and reused by every later build. The null check is unsynchronized, so
   * concurrent first calls may each create one.
   */
  private Transition<Drawable> getResourceTransition() {
    if (transition == null) {
      transition = new CrossFadeTransition(duration, crossFadeEnabled);
    }
    return transition;
  }

  /**
   * A builder for {@link CrossFadeFactory} instances with a configured duration.
   */
  public static class Builder {
    public static final int DEFAULT_DURATION_MS = 300;

    /**
     * Stays false unless setCrossFadeEnabled is called before build.
     */
    public boolean crossFadeEnabled;
    public final int duration;

    public Builder() {
      this(DEFAULT_DURATION_MS);
    }

    public Builder(int duration) {
      this.duration = duration;
    }

    /**
     * Sets whether the {@link android.graphics.drawable.TransitionDrawable} used in the
     * {@link CrossFadeTransition} cross fades.
     * {@link android.graphics.drawable.TransitionDrawable#setCrossFadeEnabled(boolean enabled)}
     *
     * @param enabled whether the TransitionDrawable is enabled for cross fading
     */
    public Builder setCrossFadeEnabled(boolean enabled) {
      this.crossFadeEnabled = enabled;
      return this;
    }

    public CrossFadeFactory build() {
      return new CrossFadeFactory(duration, crossFadeEnabled);
    }
  }
}
