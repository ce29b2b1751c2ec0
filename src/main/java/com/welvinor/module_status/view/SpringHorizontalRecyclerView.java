/*
 * Lets a horizontal list be dragged past either end. When the list can no longer scroll in the
 * drag direction, the finger's offset from where the overscroll began, divided by three, is
 * applied as translationX. On release or cancel, a spring animates translationX back to 0.
 * touchStartX holds the point where the overscroll began, uses 0 to mean unset, and is reset at
 * the end of each gesture.
 */
package com.welvinor.module_status.view;

import android.content.Context;
import android.support.animation.DynamicAnimation;
import android.support.animation.SpringAnimation;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Description : {支持越界回弹的recycleView(适用于横向列表)}
 */
public class SpringHorizontalRecyclerView extends RecyclerView {
    public float touchStartX;

    // 滑动位移
    public SpringAnimation springAnimation = new SpringAnimation(this,DynamicAnimation.TRANSLATION_X, 0f);

    public SpringHorizontalRecyclerView(Context context) {
        this(context, null);
    }

    public SpringHorizontalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringHorizontalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stiffness 1200 with a damping ratio of 1 is critically damped, so the list returns
        // quickly without overshooting.
        springAnimation.getSpring().setStiffness(1200f);
        springAnimation.getSpring().setDampingRatio(1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 向右滑动到最左端
                if (!canScrollHorizontally(-1)) {
                    // The start point is taken on the first move at the edge rather than on
                    // ACTION_DOWN, so the stretch is measured from where scrolling ran out.
                    if (touchStartX == 0) {
                        touchStartX = e.getRawX();
                    }
                    if (e.getRawX() - touchStartX > 0) {
                        // A finger 90 px right of the start point shifts the list 30 px.
                        setTranslationX((e.getRawX() - touchStartX) / 3);
                        return true;
                    } else {
                        // Any running spring is cancelled first, so it does not keep moving the
                        // list after the offset is reset.
                        springAnimation.cancel();
                        setTranslationX(0);
                        return super.onTouchEvent(e);
                    }
                }
                // 向左滑动到最右端
                else if (!canScrollHorizontally(1)) {
                    if (touchStartX == 0) {
                        touchStartX = e.getRawX();
                    }
                    if (e.getRawX() - touchStartX < 0) {
                        setTranslationX((e.getRawX() - touchStartX) / 3);
                        return true;
                    } else {
                        springAnimation.cancel();
                        setTranslationX(0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getTranslationX() != 0) {
                    springAnimation.start();
                }
                touchStartX = 0;
                break;
        }
        return super.onTouchEvent(e);
    }
}
