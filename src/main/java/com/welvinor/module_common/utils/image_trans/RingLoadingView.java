/*
 * Draws a white stroked arc that grows clockwise from the top as setProgress raises the value.
 * Each change calls invalidate, and onDraw works out the stroke width and arc length from the
 * current size.
 */
package com.welvinor.module_common.utils.image_trans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A ring that fills clockwise with the loading progress of an image in the viewer.
 */
public class RingLoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Always within 0 to 100 after setProgress, and starts at 0, so a new view draws nothing.
     */
    private float progress;

    public RingLoadingView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    /** Progress from 0 to 100; larger values are shown as full. */
    public void setProgress(float progress) {
        // Values below 0 are also clamped, to 0, and draw an empty ring.
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is one twelfth of the width, but never under 2 px. A 48 px view gets a 4 px
        // stroke and a 12 px view gets 2 px.
        float stroke = Math.max(2f, getWidth() / 12f);
        paint.setStrokeWidth(stroke);
        // The oval is inset by a full stroke width on every side, so the stroke stays inside the
        // view's edges.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // The arc starts at -90 degrees, which is 12 o'clock. Progress 25 sweeps 360 × 25 / 100 =
        // 90 degrees, ending at 3 o'clock.
        canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, paint);
    }
}
