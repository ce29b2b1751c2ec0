// Stand-in for com.scwang.smartrefresh (SmartRefreshLayout 1.1.x): not served on Maven Central.
package com.scwang.smartrefresh.layout.api;

import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

/**
 * The refresh layout's content as it drives it (members under the names the first commit's
 * view.scroll.FixedHeaderScrollHelper gives them).
 */
public interface RefreshContent {

    @NonNull
    View getView();

    /** The view that really scrolls (setUpComponent's search result). */
    @NonNull
    View getScrollTarget();

    /** Moves the fixed header and footer views out of the content (setUpComponent). */
    void fixHeaders(RefreshKernel kernel, View fixedHeader, View fixedFooter);

    /** Load-more while the content does not fill the layout. */
    void setScrollEnabled(boolean enabled);

    /** True when a pull-down may refresh (canRefresh). */
    boolean canScrollUp();

    /** True when a pull-up may load more (canLoadMore). */
    boolean canScrollDown();

    void setEdgeChecker(ScrollBoundaryDecider decider);

    /** The finger went down (onActionDown). */
    void onTouch(MotionEvent event);

    /** The content moved by the given spinner offset (moveSpinner). */
    void onOffsetChanged(int offset, int headerTranslationViewId, int footerTranslationViewId);

    /** Scrolls the content on after a finish (scrollContentWhenFinished); null when it can't. */
    ValueAnimator.AnimatorUpdateListener onFling(int spinner);
}
