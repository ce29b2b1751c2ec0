/*
 * Adapts a content view for a pull-to-refresh layout: it finds the view that really scrolls,
 * answers edge queries, follows touches and flings, and moves views as the refresh offset changes.
 * fixHeaders runs first. It binds the scroll target and, when fixed top or bottom views are given,
 * wraps the content in a FrameLayout that becomes rootView and takes those views. After that,
 * onTouch retargets scrollTarget and hands the touch point to the ScrollEdgeChecker,
 * onOffsetChanged translates views, and onFling returns this object as the animator listener.
 */
package view.scroll;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.Space;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import app.listener.OffsetCallback;
import app.scroll.CoordinatorAppBarHelper;
import app.scroll.ScrollUtils;

import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.api.RefreshContent;

import java.util.LinkedList;

public class FixedHeaderScrollHelper implements RefreshContent, OffsetCallback, ValueAnimator.AnimatorUpdateListener {
    /**
     * Last animated fling value. Each animation update scrolls by the difference from it.
     */
    public int scrollOffset = 0;
    /**
     * All three start as the given view. fixHeaders may replace rootView with a wrapper,
     * contentView never changes, and bindScrollTarget and onTouch move scrollTarget.
     */
    public View scrollTarget, contentView, rootView;
    public boolean canScrollUp = true, canScrollDown = true;
    public View fixedTopView, fixedBottomView;
    public ScrollEdgeChecker scrollChecker = new ScrollEdgeChecker();

    public FixedHeaderScrollHelper(@NonNull View scrollTarget) {
        this.scrollTarget = scrollTarget;
        this.contentView = scrollTarget;
        this.rootView = scrollTarget;
    }

    @Override
    public void fixHeaders(RefreshKernel kernel, View topView, View bottomView) {
        // The target is bound before wrapping, so the search runs over the unwrapped tree.
        bindScrollTarget(rootView, kernel);
        if (topView != null || bottomView != null) {
            this.fixedTopView = topView;
            this.fixedBottomView = bottomView;
            // wrap the original view in a new parent
            View originParent = rootView;
            // The wrapper replaces the content in the refresh layout using the content's original
            // layout params. addView without an index appends it after the layout's other
            // children.
            ViewGroup newParent = new FrameLayout(originParent.getContext());
            kernel.getRefreshLayout().getLayout().removeView(originParent);
            ViewGroup.LayoutParams layoutParams = originParent.getLayoutParams();
            // The original view fills the wrapper in both directions.
            newParent.addView(originParent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            kernel.getRefreshLayout().getLayout().addView(newParent, layoutParams);
            // From here on, rootView is the wrapper, so edge checks, touches and getView all use
            // it.
            rootView = newParent;
            if (topView != null) {
                topView.setTag("fixed-top");
                layoutParams = topView.getLayoutParams();
                ViewGroup p = (ViewGroup) topView.getParent();
                // Keeps the view's slot: a Space of its measured height goes in at the same index,
                // so siblings do not shift. For example, a 48-pixel bar leaves a 48-pixel Space.
                int index = p.indexOfChild(topView);
                p.removeView(topView);
                int height = ScrollUtils.measureHeight(topView);
                layoutParams.height = height;
                View anchor = new Space(rootView.getContext());
                p.addView(anchor, index, layoutParams);
                newParent.addView(topView);
            }
            if (bottomView != null) {
                bottomView.setTag("fixed-bottom");
                layoutParams = bottomView.getLayoutParams();
                ViewGroup p = (ViewGroup) bottomView.getParent();
                int index = p.indexOfChild(bottomView);
                p.removeView(bottomView);
                // The params are copied before the height changes, so the bottom view keeps its
                // own height while the Space gets the measured one. Gravity pins the view to the
                // wrapper's bottom.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutParams);
                int height = ScrollUtils.measureHeight(bottomView);
                layoutParams.height = height;
                View anchor = new Space(rootView.getContext());
                p.addView(anchor, index, layoutParams);
                params.gravity = Gravity.BOTTOM;
                newParent.addView(bottomView, params);
            }
        }
    }

    public void bindScrollTarget(View rootView, RefreshKernel kernel) {
        View scrollableChild = null;
        boolean isEditMode = this.rootView.isInEditMode();
        // Each pass searches below the last child found. The loop keeps descending while that
        // child is a nested scrolling parent but not a nested scrolling child. Only the first pass
        // may return the start view itself, and a repeated result ends the loop.
        while (scrollableChild == null || scrollableChild instanceof NestedScrollingParent && !(scrollableChild instanceof NestedScrollingChild)) {
            View tmpChild = findScrollableChild(rootView, scrollableChild == null);
            if (tmpChild == scrollableChild) break;
            // Each found view is bound to the coordinator helper with this object as the offset
            // callback. The step is skipped in the layout editor.
            if (!isEditMode) CoordinatorAppBarHelper.bindCoordinator(tmpChild, kernel, this);
            scrollableChild = tmpChild;
            // continue searching below the child just found
            rootView = tmpChild;
        }
        if (scrollableChild != null) scrollTarget = scrollableChild;
    }


    /**
     * Breadth-first search: with root children A and B, B is checked before A's children. The
     * first view accepted by ScrollUtils.isNestedScrollTarget wins. The root counts only when
     * findSelf is true, and the root is returned when nothing matches.
     */
    public View findScrollableChild(View rootView, boolean findSelf) {
        LinkedList<View> queue = new LinkedList<>();
        queue.add(rootView);
        View found = null;
        while (queue.size() > 0 && found == null) {
            View view = queue.poll();
            if (view != null) {
                if (findSelf || view != rootView) {
                    if (ScrollUtils.isNestedScrollTarget(view)) {
                        found = view;
                    }
                }
                if (found == null && view instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) view;
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        queue.add(parent.getChildAt(i));
                    }
                }
            }
        }
        if (found == null) {
            found = rootView;
        }
        return found;
    }

    @Override
    @NonNull
    public View getScrollTarget() {
        return scrollTarget;
    }

    @Override
    public void setScrollEnabled(boolean scrollEnabled) {
        scrollChecker.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollUp() {
        // Both the direction flag and the checker must allow the scroll. The checker inspects
        // rootView.
        return canScrollUp && scrollChecker.canScrollUp(rootView);
    }

    @Override
    public boolean canScrollDown() {
        return canScrollDown && scrollChecker.canScrollDown(rootView);
    }

    @Override
    public void setScrollDirections(boolean canScrollUp, boolean canScrollDown) {
        this.canScrollUp = canScrollUp;
        this.canScrollDown = canScrollDown;
    }

    @Override
    public void setEdgeChecker(ScrollBoundaryDecider checker) {
        // A ScrollEdgeChecker replaces the current checker. Any other decider becomes the current
        // checker's delegate, and that checker keeps its scrollEnabled and touchPoint.
        if (checker instanceof ScrollEdgeChecker) {
            scrollChecker = (ScrollEdgeChecker) checker;
        } else {
            scrollChecker.delegate = checker;
        }
    }

    @Override
    public void onTouch(MotionEvent event) {
        PointF globalPoint = new PointF(event.getX(), event.getY());
        // Makes the point relative to rootView's left and top. For example, an event at (100, 300)
        // with rootView's top at 200 gives (100, 100).
        globalPoint.offset(-rootView.getLeft(), -rootView.getTop());
        // Once scrollTarget is rootView, no search happens. Otherwise the touched child replaces
        // it, or the old target stays when nothing is hit.
        if (scrollTarget != rootView) scrollTarget = findTouchedChild(rootView, globalPoint, scrollTarget);
        if (scrollTarget == rootView) {
            scrollChecker.touchPoint = null;
        } else {
            scrollChecker.touchPoint = globalPoint;
        }
    }


    /**
     * Walks children from last to first, so the child drawn on top is tried first. A hit
     * ViewPager, or a hit child that is not a nested scroll target, is searched recursively with
     * the point shifted into its coordinates, and the shift is undone afterwards. Any other hit
     * child is returned as it is. When nothing is hit, lastView comes back.
     */
    public View findTouchedChild(View parent, PointF parentPoint, View lastView) {
        if (parent instanceof ViewGroup && parentPoint != null) {
            ViewGroup viewGroup = (ViewGroup) parent;
            PointF childPoint = null;
            for (int i = viewGroup.getChildCount(); i > 0; i--) {
                View view = viewGroup.getChildAt(i - 1);
                if (childPoint == null) childPoint = new PointF();
                if (ScrollUtils.isPointInView(viewGroup, view, parentPoint.x, parentPoint.y, childPoint)) {
                    if (view instanceof ViewPager || !ScrollUtils.isNestedScrollTarget(view)) {
                        parentPoint.offset(childPoint.x, childPoint.y);
                        view = findTouchedChild(view, parentPoint, lastView);
                        parentPoint.offset(-childPoint.x, -childPoint.y);
                    }
                    return view;
                }
            }
        }
        return lastView;
    }

    @Override
    public void onOffsetChanged(int offset, int aboveView, int belowView) {
        // aboveView and belowView are view ids, with -1 meaning none. A positive offset moves the
        // above view and a negative offset moves the below view. A view on the other side is reset
        // to 0 if it was left translated.
        boolean fixed = false;
        if (aboveView != -1) {
            View above = contentView.findViewById(aboveView);
            if (above != null) {
                if (offset > 0) {
                    above.setTranslationY(offset);
                    fixed = true;
                } else if (above.getTranslationY() > 0) {
                    above.setTranslationY(0);
                }
            }
        }
        if (belowView != -1) {
            View bel = contentView.findViewById(belowView);
            if (bel != null) {
                if (offset < 0) {
                    bel.setTranslationY(offset);
                    fixed = true;
                } else if (bel.getTranslationY() < 0) {
                    bel.setTranslationY(0);
                }
            }
        }
        // The content moves only when no pinned view moved. Otherwise it is held at 0.
        if (!fixed) {
            contentView.setTranslationY(offset);
        } else {
            contentView.setTranslationY(0);
        }
        // Each fixed view takes only its own direction of the offset. An offset of 120 moves the
        // top view 120 and leaves the bottom view at 0; an offset of -80 moves the bottom view -80
        // and leaves the top view at 0.
        if (fixedTopView != null) {
            fixedTopView.setTranslationY(Math.max(0, offset));
        }
        if (fixedBottomView != null) {
            fixedBottomView.setTranslationY(Math.min(0, offset));
        }
    }

    @Override
    @NonNull
    public View getView() {
        return rootView;
    }


    @Override
    public ValueAnimator.AnimatorUpdateListener onFling(int velocityY) {
        // Returns this object only when the fling direction still has room: negative velocity
        // checks axis direction 1, and positive velocity checks -1. Seeding scrollOffset with the
        // velocity makes the first update scroll by the first animated value minus the velocity.
        if (scrollTarget == null || velocityY == 0) {
            return null;
        }
        if (velocityY < 0 && ScrollUtils.canScrollOnAxis(scrollTarget, 1)) {
            scrollOffset = velocityY;
            return this;
        } else if (velocityY > 0 && ScrollUtils.canScrollOnAxis(scrollTarget, -1)) {
            scrollOffset = velocityY;
            return this;
        }
        return null;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        try {
            // Scrolls by the change since the last value, scaled by scaleY. For example, a last
            // value of 300, a new value of 250 and scaleY 1 give a scroll of -50. List views go
            // through scrollListBy instead of scrollBy.
            float scrollY = (value - scrollOffset) * scrollTarget.getScaleY();

            if (scrollTarget instanceof AbsListView) {
                ScrollUtils.scrollListBy((AbsListView) scrollTarget, (int) scrollY);
            } else {
                scrollTarget.scrollBy(0, (int) scrollY);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Updated even when the scroll threw, so the next step measures from this value.
        scrollOffset = value;
    }


}
