/*
 * A GridLayoutManager with a flag that can turn off its vertical scrolling.
 */
package com.welvinor.module_common.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid layout manager whose vertical scrolling can be switched off, so a grid inside a scrolling
 * screen shows all its rows.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * True by default, so the grid scrolls like a normal GridLayoutManager until the flag is
     * cleared.
     */
    private boolean scrollEnabled = true;

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /** False stops the grid from scrolling on its own. */
    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold, so a horizontal grid still reports false whatever the flag
        // says.
        return scrollEnabled && super.canScrollVertically();
    }
}
