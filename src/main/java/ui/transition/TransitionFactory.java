package ui.transition;

import n1.a_2;

/**
 * Picks a transition from the data source and whether this is the first resource.
 */
public interface TransitionFactory<R> {
  Transition<R> build(a_2 dataSource, boolean isFirstResource);
}
