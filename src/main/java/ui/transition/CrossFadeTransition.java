/*
 * Cross-fades an ImageView-like target from its current drawable to the new one over a fixed
 * duration, always replacing the drawable.
 */
package ui.transition;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/** An animation that uses a cross fade to transition between different {@link Drawable}s. */
public class CrossFadeTransition implements Transition<Drawable> {
  public final int duration;
  public final boolean crossFadeEnabled;

  public CrossFadeTransition(int duration, boolean crossFadeEnabled) {
    this.duration = duration;
    this.crossFadeEnabled = crossFadeEnabled;
  }

  @Override
  public boolean transition(Drawable current, ViewAdapter adapter) {
    Drawable previous = adapter.getCurrentDrawable();
    // With no current drawable, a transparent layer stands in, so the new image fades in from
    // empty rather than leaving the first layer null.
    if (previous == null) {
      previous = new ColorDrawable(Color.TRANSPARENT);
    }

    TransitionDrawable transitionDrawable =
        new TransitionDrawable(new Drawable[] { previous, current });
    transitionDrawable.setCrossFadeEnabled(crossFadeEnabled);
    // Starts the transition before installing it on the view.
    transitionDrawable.startTransition(duration);
    adapter.setDrawable(transitionDrawable);
    // Always reports true because the view's drawable has been replaced.
    return true;
  }
}
