package app.listener;

/**
 * Told by the coordinator helper when an AppBarLayout above the content is fully expanded or
 * fully collapsed (SmartRefreshLayout's CoordinatorLayoutListener).
 */
public interface OffsetCallback {

    /**
     * canScrollUp: the app bar is fully expanded (a pull-down may refresh); canScrollDown: it is
     * fully collapsed (a pull-up may load more).
     */
    void setScrollDirections(boolean canScrollUp, boolean canScrollDown);
}
