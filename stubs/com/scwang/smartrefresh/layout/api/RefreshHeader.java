// Stand-in for com.scwang.smartrefresh (SmartRefreshLayout 1.1.x): not served on Maven Central.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
