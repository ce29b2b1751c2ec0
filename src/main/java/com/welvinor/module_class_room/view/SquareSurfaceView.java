/*
 * SurfaceView that always measures as a square. It takes the width it gets from the incoming spec
 * and measures again with that width for both sides.
 */
package com.welvinor.module_class_room.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SquareSurfaceView extends SurfaceView {
    public SquareSurfaceView(Context context) {
        super(context);
    }

    public SquareSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 0 as the minimum, getDefaultSize returns the spec size for EXACTLY and AT_MOST, and
        // 0 for UNSPECIFIED.
        int w = SurfaceView.getDefaultSize(0, widthMeasureSpec);
        int h = SurfaceView.getDefaultSize(0, heightMeasureSpec);
        this.setMeasuredDimension(w, h);

        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        // The parent's height is dropped and width is used for both sides, so a slot 300 wide and
        // 500 tall yields 300 x 300.
        height = width;
        width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        // Exact specs make super settle on the square size.
        super.onMeasure(width, height);
    }
}
