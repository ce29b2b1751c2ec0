/*
 * NestedScrollView with rubber-band overscroll. When a drag continues past the top or bottom edge,
 * the view shifts itself by a third of the finger travel. On release, a SpringAnimation returns
 * translationY to 0. touchStartY stores the drag origin, with 0 meaning not yet captured.
 */
package com.welvinor.module_main.view;

import android.content.Context;
import android.support.animation.DynamicAnimation;
import android.support.animation.SpringAnimation;
import android.support.animation.SpringForce;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SpringVerticalScrollView extends NestedScrollView {

    /**
     * Raw screen Y at which the edge drag began. It is captured on the first MOVE at an edge and
     * reset to 0 on UP or CANCEL.
     */
    public float touchStartY;
    public SpringAnimation springAnimation;

    public SpringVerticalScrollView(Context context) {
        this(context, null);
    }

    public SpringVerticalScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringVerticalScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The spring's final position is 0 on TRANSLATION_Y. A stiffness of 1200 with the
        // no-bounce ratio brings the view back quickly without overshoot.
        springAnimation = new SpringAnimation(this, DynamicAnimation.TRANSLATION_Y, 0);

        springAnimation.getSpring().setStiffness(1200.0F);
        springAnimation.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // At the top, a downward drag is consumed. Example: start 500 and current 590
                // gives a translation of 30.
                if (getScrollY() <= 0) {
                    if (touchStartY == 0)
                        touchStartY = ev.getRawY();
                    if (ev.getRawY() - touchStartY > 0) {
                        setTranslationY((ev.getRawY() - touchStartY) / 3);
                        return true;
                    }
                    // Once the finger moves back past the origin, any running spring is cancelled,
                    // translation is reset, and normal scrolling resumes.
                    springAnimation.cancel();
                    setTranslationY(0);
                } else if (getScrollY() + getHeight() >= getChildAt(0).getMeasuredHeight()) {
                    if (touchStartY == 0)
                        touchStartY = ev.getRawY();
                    if (ev.getRawY() - touchStartY < 0) {

                        setTranslationY((ev.getRawY() - touchStartY) / 3);
                        return true;
                    }
                    springAnimation.cancel();
                    setTranslationY(0);
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The spring starts only if the view is displaced. touchStartY is reset, and the
                // case falls through to default.
                if (getTranslationY() != 0) {
                    springAnimation.start();
                }
                touchStartY = 0;
                // 回弹后继续交给父类处理
            default:
                return super.onTouchEvent(ev);
        }
    }
}
