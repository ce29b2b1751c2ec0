/*
 * Scroll helpers for a refresh layout: detecting scrollable views, dp and px conversion, measuring
 * a view's height, flinging, and deciding by recursive hit-testing whether content under a touch
 * point can still scroll. It is also an Interpolator built on a viscous-fluid curve that is scaled
 * so that input 1 maps to 1. canScrollAtPoint and isScrollBlockedAt walk children from last
 * (topmost) to first, use isPointInView to move the point into the hit child's coordinates,
 * recurse, then undo the shift so the caller's PointF is unchanged. Children tagged "fixed",
 * "fixed-top" or "fixed-bottom" end the walk with false.
 */
package app.scroll;

import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ScrollingView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollUtils implements Interpolator {
    public static final float SCALE_FACTOR = 8f;
    /**
     * Read once at class load from the system resources.
     */
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    public static final float NORM_FACTOR;
    public static final float NORM_OFFSET;

    static {
        // viscousFluid(1) is about 0.99942 (x=8, e^-7 ≈ 0.00091, 0.36788 + 0.99909 × 0.63212), so
        // the factor is about 1.00058 and scales the end of the curve to 1.
        NORM_FACTOR = 1f / viscousFluid(1f);
        // Given the factor above, this is 1 minus 1, so it is zero up to float rounding.
        NORM_OFFSET = 1.0f - NORM_FACTOR * viscousFluid(1f);
    }

    public static void scrollListBy(@NonNull AbsListView view, int distance) {
        // KitKat and later use the platform call; before that, a ListView is moved by
        // repositioning its first visible row, and other list types smooth-scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.scrollListBy(distance);
            return;
        }
        if (view instanceof ListView) {
            final ListView listView = (ListView) view;
            final int firstVisiblePosition = listView.getFirstVisiblePosition();
            if (firstVisiblePosition == AdapterView.INVALID_POSITION) {
                return;
            }

            final View firstVisibleView = listView.getChildAt(0);
            if (firstVisibleView == null) {
                return;
            }

            // Example: first row top at -10 and distance 30 gives newTop -40, so the content moves
            // up 30 px.
            final int newTop = firstVisibleView.getTop() - distance;
            listView.setSelectionFromTop(firstVisiblePosition, newTop);
        } else {
            view.smoothScrollBy(distance, 0);
        }
    }

    public static boolean isScrollableView(View childView) {
        return childView instanceof AbsListView
                || childView instanceof ScrollView
                || childView instanceof ScrollingView
                || childView instanceof WebView
                || childView instanceof NestedScrollingChild;
    }


    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: at density
        // 2.75, 10 dp gives 27.5 + 0.5, which becomes 28.
        return (int) (dp * density + 0.5f);
    }


    public static float pxToDp(int px) {
        return px / density;
    }

    /**
     * Missing layout params default to match-parent width and wrap-content height; the width spec
     * comes from a zero parent spec, and the height is exact only for a positive layout height,
     * otherwise unspecified so the view measures to its content.
     */
    public static int measureHeight(View view) {
        ViewGroup.LayoutParams ll = view.getLayoutParams();
        if (ll == null) {
            ll = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, ll.width);
        int lpHeight = ll.height;
        int heightSpec;
        if (lpHeight > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight();
    }

    @Override
    public float getInterpolation(float input) {
        // Input 0 gives viscousFluid(0) = 0 and skips the offset, so 0 maps to 0; input 1 maps to
        // about 1.
        input = NORM_FACTOR * viscousFluid(input);
        if (input > 0) {
            input += NORM_OFFSET;
        }
        return input;
    }

    // Viscous-fluid curve used to shape the interpolation
    public static float viscousFluid(float x) {
        // Input is scaled by 8, so inputs below 0.125 use x - (1 - e^-x); larger inputs use an
        // exponential approach. 0.36787945 is e^-1 and 0.63212055 is 1 - e^-1, so both pieces give
        // e^-1 at x = 1 and the curve is continuous.
        x *= SCALE_FACTOR;
        if (x < 1.0f) {
            x -= (1.0f - (float) Math.exp(-x));
        } else {
            float expo = (float) Math.exp(1.0f - x);
            x = 0.36787945f + (1.0f - expo) * 0.63212055f;
        }
        return x;
    }

    /**
     * Returns false as soon as a visible view can still scroll toward the positive axis.
     * Otherwise, for a non-scrollable group, it recurses into the topmost visible child under the
     * point. If no child is hit, or the view is not such a group, the result is forward or whether
     * the view can scroll toward the negative axis.
     */
    public static boolean canScrollAtPoint(@NonNull View parent, PointF point, boolean forward) {
        if (canScrollOnAxis(parent, 1) && parent.getVisibility() == View.VISIBLE) {
            return false;
        } else if (parent instanceof ViewGroup && point != null && !isScrollableView(parent)) {
            ViewGroup group = (ViewGroup) parent;
            int i = group.getChildCount();
            PointF tmp = new PointF();

            while (i > 0) {
                View child = group.getChildAt(i - 1);
                if (isPointInView(group, child, point.x, point.y, tmp)) {
                    if ("fixed".equals(child.getTag()) || "fixed-top".equals(child.getTag())) {
                        return false;
                    } else {
                        // Moves the point into the child's coordinates for the recursive call,
                        // then moves it back so the caller's point is restored.
                        point.offset(tmp.x, tmp.y);
                        boolean result = canScrollAtPoint(child, point, forward);
                        point.offset(-tmp.x, -tmp.y);
                        return result;
                    }
                }

                --i;
            }

            return forward || canScrollOnAxis(parent, -1);
        } else {
            return forward || canScrollOnAxis(parent, -1);
        }
    }

    /**
     * Mirror of canScrollAtPoint for the negative axis; it also descends into scrollable groups,
     * and returns true when no visible child is under the point.
     */
    public static boolean isScrollBlockedAt(@NonNull View parent, PointF point) {
        if (canScrollOnAxis(parent, -1) && parent.getVisibility() == View.VISIBLE) {
            return false;
        } else if (parent instanceof ViewGroup && point != null) {
            ViewGroup group = (ViewGroup) parent;
            int i = group.getChildCount();
            PointF tmp = new PointF();

            while (i > 0) {
                View child = group.getChildAt(i - 1);
                if (isPointInView(group, child, point.x, point.y, tmp)) {
                    if ("fixed".equals(child.getTag()) || "fixed-bottom".equals(child.getTag())) {
                        return false;
                    } else {
                        point.offset(tmp.x, tmp.y);
                        boolean result = isScrollBlockedAt(child, point);
                        point.offset(-tmp.x, -tmp.y);
                        return result;
                    }
                }

                --i;
            }

            return true;
        } else {
            return true;
        }
    }

    public static boolean canScrollOnAxis(@NonNull View view, int axis) {
        // On API 14 and later this uses canScrollVertically, where a positive axis means downward.
        // Older AbsListViews compare visible positions and child edges against padding, and other
        // views use the sign of scrollY.
        if (Build.VERSION.SDK_INT >= 14) {
            return view.canScrollVertically(axis);
        } else if (view instanceof AbsListView) {
            ViewGroup group = (ViewGroup) view;
            AbsListView list = (AbsListView) view;
            int itemCount = group.getChildCount();
            if (axis > 0) {
                // True when rows exist past the last visible position, or when the last child's
                // bottom is greater than the bottom padding value.
                if (itemCount > 0 && (list.getLastVisiblePosition() < itemCount - 1 || group.getChildAt(itemCount - 1).getBottom() > view.getPaddingBottom())) {
                    return true;
                } else {
                    return false;
                }
            } else if (itemCount > 0 && (list.getFirstVisiblePosition() > 0 || group.getChildAt(0).getTop() < view.getPaddingTop())) {
                return true;
            } else {
                return false;
            }
        } else if (axis > 0) {
            return view.getScrollY() < 0;
        } else {
            return view.getScrollY() > 0;
        }
    }

    public static boolean isPointInView(@NonNull View parent, @NonNull View child, float pointX, float pointY, PointF offset) {
        if (child.getVisibility() != View.VISIBLE) {
            return false;
        }

        final float[] point = {pointX, pointY};
        // Moves the point from the parent's coordinates into the child's: with point y 120, parent
        // scrollY 100 and child top 200, the local y is 20.
        point[0] += (float) (parent.getScrollX() - child.getLeft());
        point[1] += (float) (parent.getScrollY() - child.getTop());
        // Half-open bounds: a point exactly at the child's width or height counts as outside.
        boolean isHovered = point[0] >= 0.0F && point[1] >= 0.0F && point[0] < (float) child.getWidth() && point[1] < (float) child.getHeight();

        if (isHovered && offset != null) {
            // Stores the translation that was applied, which callers add to their point before
            // recursing and subtract afterward.
            offset.set(point[0] - pointX, point[1] - pointY);
        }

        return isHovered;
    }

    public static void flingView(View view, int velocity) {
        // Checks types in this order and uses the first match. AbsListView is flung only on
        // Lollipop and later, and views of any other type are left unchanged.
        if (view instanceof ScrollView) {
            ((ScrollView) view).fling(velocity);
        } else if (view instanceof AbsListView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((AbsListView) view).fling(velocity);
            }
        } else if (view instanceof WebView) {
            ((WebView) view).flingScroll(0, velocity);
        } else if (view instanceof NestedScrollView) {
            ((NestedScrollView) view).fling(velocity);
        } else if (view instanceof RecyclerView) {
            ((RecyclerView) view).fling(0, velocity);
        }
    }

    /**
     * Widens isScrollableView to include ViewPagers and nested-scrolling parents.
     */
    public static boolean isNestedScrollTarget(View view) {
        return isScrollableView(view)
                || view instanceof ViewPager
                || view instanceof NestedScrollingParent;
    }
}
