/*
 * Plays a view animation that the factory creates anew for the view's context each time transition
 * runs. The method always returns false, and when the adapter has no view it does nothing else.
 */
package ui.transition;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

/**
 * A transition that starts an {@link Animation} on the view; the resource itself is set by the
 * caller.
 */
public class AnimationTransition<R> implements Transition<R> {

  /** Creates the animation for a view's context. */
  public interface AnimationFactory {
    Animation createAnimation(Context context);
  }

  public final AnimationFactory animationFactory;

  public AnimationTransition(AnimationFactory animationFactory) {
    this.animationFactory = animationFactory;
  }

  @Override
  public boolean transition(R current, ViewAdapter adapter) {
    View view = adapter.getView();
    if (view != null) {
      view.clearAnimation();
      // A new Animation is made on every call, so repeated transitions never share one animation's
      // state.
      Animation animation = animationFactory.createAnimation(view.getContext());
      view.startAnimation(animation);
    }
    // The view's drawable is left to the caller.
    return false;
  }
}
