/*
 * A custom horizontal bar that setProgress clamps and redraws. onDraw paints a grey pill across
 * the padded area and then a blue pill from the left edge. The blue pill's length is in proportion
 * to the progress.
 */
package com.welvinor.module_common.view.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with round ends: a light grey track and, over it, the progress part
 * (0 to 100) in a strong blue. The update download dialog shows the APK download with it.
 */
public class IconRoundCornerProgressBar extends View {

    /**
     * Progress is a percentage, so the bar is full at 100.
     */
    private static final int MAX = 100;
    private static final int TRACK_COLOR = Color.parseColor("#E0E0E0");
    private static final int PROGRESS_COLOR = Color.parseColor("#2196F3");

    /**
     * The paint and rectangle are reused on every draw, with the colour switched between the two
     * layers.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Starts at 0, so a new bar shows only the grey track.
     */
    private int progress;

    public IconRoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public IconRoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the progress in percent; values outside 0..100 are clamped. Redraws the bar.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Nothing is drawn when the padding leaves no width or height.
        if (right <= left || bottom <= top) {
            return;
        }
        // A corner radius of half the height gives fully round ends.
        float radius = (bottom - top) / 2f;
        paint.setColor(TRACK_COLOR);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // At 0 the blue layer is skipped entirely.
        if (progress > 0) {
            // never narrower than its own height, so the round ends stay round
            float end = left + (right - left) * progress / MAX;
            paint.setColor(PROGRESS_COLOR);
            // Example: a 200 × 20 bar at 5% has its end at 10, which is raised to 20, one height.
            // The inner min keeps that minimum from running past the track when the bar is shorter
            // than it is tall.
            rect.set(left, top, Math.max(end, Math.min(right, left + 2 * radius)), bottom);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
