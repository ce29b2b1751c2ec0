// Stand-in for com.scwang.smartrefresh (SmartRefreshLayout 1.1.x): not served on Maven Central.
package com.scwang.smartrefresh.layout.constant;

/**
 * How a header or footer moves while the content is pulled. Translate: it moves with the content.
 */
public enum SpinnerStyle {
    /**
     * The library also has Scale, FixedBehind, FixedFront and MatchLayout.
     */
    Translate
}
