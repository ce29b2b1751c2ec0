/*
 * Picks a Transition for a load from its data source and whether it is the first resource.
 */
package ui.transition;

import com.bumptech.glide.load.DataSource;

public interface TransitionFactory<R> {
  Transition<R> build(DataSource dataSource, boolean isFirstResource);
}
