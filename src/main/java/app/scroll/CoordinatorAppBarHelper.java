/*
 * Links a CoordinatorLayout's app bars to a scroll-direction callback. When the root view is a
 * CoordinatorLayout, nested scrolling is turned off on the refresh layout's view and each direct
 * AppBarLayout child gets an offset listener that reports two flags to the callback.
 */
package app.scroll;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshKernel;
import app.listener.OffsetCallback;

public class CoordinatorAppBarHelper {

    public static void bindCoordinator(View rootView, RefreshKernel behaviorHost, final OffsetCallback self) {
        try {
            if (rootView instanceof CoordinatorLayout) {
                CoordinatorLayout coordinator = (CoordinatorLayout) rootView;
                behaviorHost.getRefreshLayout().getLayout().setNestedScrollingEnabled(false);
                listenAppBars(coordinator, self);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void listenAppBars(ViewGroup coordinator, final OffsetCallback callback) {
        for (int i = coordinator.getChildCount() - 1; i >= 0; i--) {
            View child = coordinator.getChildAt(i);

            if (child instanceof AppBarLayout) {
                ((AppBarLayout) child).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        // Offset 0 means fully expanded, so the first flag is true; with a scroll
                        // range of 200, an offset of -200 means fully collapsed, so the second
                        // flag is true.
                        callback.setScrollDirections(verticalOffset >= 0, (verticalOffset + appBarLayout.getTotalScrollRange()) <= 0);
                    }
                });
            }
        }
    }
}
