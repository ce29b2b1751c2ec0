/*
 * Passes the adapter's view to the factory, which animates the view directly. transition always
 * returns false, and it skips the factory when the adapter has no view.
 */
package ui.transition;

import android.view.View;

/**
 * A transition that animates the view itself (for example its alpha) through a
 * {@link ViewAnimationFactory}; the resource is set by the caller.
 */
public class ViewTransition<R> implements Transition<R> {

  /** Animates the given view. */
  public interface ViewAnimationFactory {
    void animate(View view);
  }

  public final ViewAnimationFactory viewAnimationFactory;

  public ViewTransition(ViewAnimationFactory viewAnimationFactory) {
    this.viewAnimationFactory = viewAnimationFactory;
  }

  @Override
  public boolean transition(R current, ViewAdapter adapter) {
    View view = adapter.getView();
    // A null view is skipped, so animate is never called with null.
    if (view != null) {
      viewAnimationFactory.animate(view);
    }
    // The view's drawable is left to the caller.
    return false;
  }
}
