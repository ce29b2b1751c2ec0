// Stand-in for com.scwang.smartrefresh (SmartRefreshLayout 1.1.x): not served on Maven Central.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    /**
     * Only the header states; the library also has footer states such as Loading.
     */
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    ReleaseToTwoLevel,
    RefreshReleased,
    Refreshing
}
