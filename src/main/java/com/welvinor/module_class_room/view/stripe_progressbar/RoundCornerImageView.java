/*
 * Image view that clips its drawing to a rounded rectangle the size of the view. The corner radius
 * is held in pixels: setRadiusDp converts from dp, setRadiusPx takes pixels as given, and both
 * schedule a redraw.
 */
package com.welvinor.module_class_room.view.stripe_progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import app.util.DensityUtils;

public class RoundCornerImageView extends AppCompatImageView {

    /**
     * Corner radius in pixels, used for both x and y. It stays at 18 px until a setter is called.
     */
    public float radius = 18.0f;
    public Path path = new Path();
    public RectF rect = new RectF();

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw, so it follows the view's current size.
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);

        // Clipping before super.onDraw cuts the image to the rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    /**
     * @param radius in dp
     */
    public void setRadiusDp(float radius) {
        this.radius = DensityUtils.dpToPx(radius,this.getContext());
        // postInvalidate lets this be called off the UI thread.
        postInvalidate();
    }

    /**
     * @param radius in px
     */
    public void setRadiusPx(int radius) {
        this.radius = radius;
        postInvalidate();
    }

}
