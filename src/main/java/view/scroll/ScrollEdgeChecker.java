/*
 * Decides whether a scroll target can still scroll up or down. A delegate, when set, answers both
 * questions; otherwise ScrollUtils answers using the last touch point.
 */
package view.scroll;

import android.graphics.PointF;
import android.view.View;

import app.scroll.ScrollUtils;

import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;

public class ScrollEdgeChecker implements ScrollBoundaryDecider {
    public ScrollBoundaryDecider delegate;
    public boolean scrollEnabled = true;
    public PointF touchPoint;

    @Override
    public boolean canScrollUp(View scrollTarget) {
        if (delegate != null) {
            return delegate.canScrollUp(scrollTarget);
        } else {
            return ScrollUtils.isScrollBlockedAt(scrollTarget, touchPoint);
        }
    }

    @Override
    public boolean canScrollDown(View scrollTarget) {
        if (delegate != null) {
            return delegate.canScrollDown(scrollTarget);
        } else {
            // scrollEnabled is passed only to this downward check. The upward check ignores it.
            return ScrollUtils.canScrollAtPoint(scrollTarget, touchPoint, scrollEnabled);
        }
    }


}
