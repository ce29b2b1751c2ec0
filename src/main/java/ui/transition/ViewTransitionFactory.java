package ui.transition;

import com.bumptech.glide.load.DataSource;

/**
 * A factory class that produces a single animation instance that will apply the same
 * animation to each view for the freshly loaded content in the view, if it wasn't in the
 * memory cache and is the first resource.
 */
@SuppressWarnings("TypeParameterUnusedInFormals")
public class ViewTransitionFactory<R> implements TransitionFactory<R> {
  public final ViewTransition.ViewAnimationFactory viewAnimationFactory;
  public ViewTransition<R> transition;

  public ViewTransitionFactory(ViewTransition.ViewAnimationFactory viewAnimationFactory) {
    this.viewAnimationFactory = viewAnimationFactory;
  }

  @Override
  public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
    // Animates only a first resource that did not come from the memory cache.
    if (dataSource == DataSource.MEMORY_CACHE || !isFirstResource) {
      return NoTransition.get();
    } else {
      return getResourceAnimation();
    }
  }

  /**
   * Created on first use and shared by every later build; creation is unsynchronized.
   */
  private Transition<R> getResourceAnimation() {
    if (transition == null) {
      this.transition = new ViewTransition<>(viewAnimationFactory);
    }
    return transition;
  }
}
