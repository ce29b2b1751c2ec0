// Stand-in for com.scwang.smartrefresh (SmartRefreshLayout 1.1.x): not served on Maven Central.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Decides whether the content is at an edge (canRefresh / canLoadMore, under the names the first
 * commit's view.scroll classes give them).
 */
public interface ScrollBoundaryDecider {

    boolean canScrollUp(View content);

    boolean canScrollDown(View content);
}
