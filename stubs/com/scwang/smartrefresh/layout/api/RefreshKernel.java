// Stand-in for com.scwang.smartrefresh (SmartRefreshLayout 1.1.x): not served on Maven Central.
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;

/**
 * Handle a header or footer gets in onInitialized to drive its refresh layout.
 */
public interface RefreshKernel {

    /**
     * The library's kernel also offers moveSpinner and setState.
     */
    @NonNull
    RefreshLayout getRefreshLayout();
}
