// Stand-in for com.scwang.smartrefresh (SmartRefreshLayout 1.1.x): not served on Maven Central.
package com.scwang.smartrefresh.layout.api;

/**
 * The refresh layout as seen by headers, footers and creators.
 */
public interface RefreshLayout {
}
