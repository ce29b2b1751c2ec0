// Stand-in for com.scwang.smartrefresh (SmartRefreshLayout 1.1.x): not served on Maven Central.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Footer that draws three dots in a row: in the normal colour while idle, and pulsing in the
 * animating colour from onStartAnimator until onFinish.
 */
public class BallPulseFooter extends View implements RefreshFooter {

    private static final long PULSE_MS = 750;
    private static final long DOT_DELAY_MS = 120;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float dotSpacing;
    private int normalColor = 0xffeeeeee;
    private int animatingColor = 0xffe75946;
    private boolean animating;
    private long animationStart;

    public BallPulseFooter(Context context) {
        this(context, null);
    }

    public BallPulseFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotRadius = 4 * density;
        dotSpacing = 4 * density;
        setMinimumHeight((int) (60 * density));
    }

    public BallPulseFooter setNormalColor(@ColorInt int color) {
        normalColor = color;
        invalidate();
        return this;
    }

    public BallPulseFooter setAnimatingColor(@ColorInt int color) {
        animatingColor = color;
        invalidate();
        return this;
    }

    /**
     * Sets both the normal and the animating colour.
     */
    public BallPulseFooter setAccentColor(@ColorInt int color) {
        normalColor = color;
        animatingColor = color;
        invalidate();
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float step = 2 * dotRadius + dotSpacing;
        long now = SystemClock.uptimeMillis();
        paint.setColor(animating ? animatingColor : normalColor);
        for (int i = 0; i < 3; i++) {
            float scale = 1f;
            if (animating) {
                long t = (now - animationStart - i * DOT_DELAY_MS) % PULSE_MS;
                if (t < 0) {
                    t += PULSE_MS;
                }
                // Shrinks to 30 % halfway through the pulse and grows back.
                float half = Math.abs(t / (float) PULSE_MS * 2f - 1f);
                scale = 0.3f + 0.7f * half;
            }
            canvas.drawCircle(cx + (i - 1) * step, cy, dotRadius * scale, paint);
        }
        if (animating) {
            postInvalidateOnAnimation();
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    /**
     * colors[0] is the background, colors[1] (if given) the accent colour.
     */
    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            setAccentColor(colors[1]);
        }
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        animating = true;
        animationStart = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        animating = false;
        invalidate();
        return 0;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
    }
}
