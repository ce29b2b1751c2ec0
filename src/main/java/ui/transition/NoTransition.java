/*
 * Transition and factory that leave the view untouched, each exposed as one shared instance for
 * every resource type.
 */
package ui.transition;

import com.bumptech.glide.load.DataSource;

/**
 * A transition that does nothing and leaves the view unchanged.
 */
public class NoTransition<R> implements Transition<R> {
  @SuppressWarnings("rawtypes")
  public static final NoTransition<?> NO_ANIMATION = new NoTransition();
  public static final TransitionFactory<?> NO_ANIMATION_FACTORY =
      new NoTransitionFactory<>();

  @SuppressWarnings("unchecked")
  public static <R> Transition<R> get() {
    // The unchecked cast works for any R because transition never reads its arguments.
    return (Transition<R>) NO_ANIMATION;
  }

  @SuppressWarnings("unchecked")
  public static <R> TransitionFactory<R> getFactory() {
    return (TransitionFactory<R>) NO_ANIMATION_FACTORY;
  }

  @Override
  public boolean transition(R current, ViewAdapter adapter) {
    // Returning false reports that the view still shows its current image.
    return false;
  }

  public static class NoTransitionFactory<R> implements TransitionFactory<R> {
    @SuppressWarnings("unchecked")
    @Override
    public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
      // Ignores both arguments and always returns the shared NO_ANIMATION.
      return (Transition<R>) NO_ANIMATION;
    }
  }
}
