// Stand-in for com.scwang.smartrefresh (SmartRefreshLayout 1.1.x): not served on Maven Central.
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import app.listener.LifecycleListener;

/**
 * The refresh layout as seen by its screens, headers, footers and creators.
 */
public interface RefreshLayout {

    /**
     * Receives onStart when a pull-down refresh begins and onComplete when a load-more begins.
     */
    RefreshLayout setLifecycleListener(LifecycleListener listener);

    /** Ends a refresh: the content slides back to the top. */
    RefreshLayout finishRefresh();

    /** Ends a load-more after the given delay in milliseconds. */
    RefreshLayout finishLoadMore(int delayed);

    /** Stops load-more until resetNoMoreData. */
    RefreshLayout setNoMoreData();

    /** Allows load-more again after setNoMoreData. */
    RefreshLayout resetNoMoreData();

    /** Closes the header (refreshing or dragged) without a finish. */
    RefreshLayout closeHeader();

    /** The layout as a view group (the refresh layout itself). */
    ViewGroup getLayout();
}
