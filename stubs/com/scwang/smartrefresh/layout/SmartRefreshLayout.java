// Stand-in for com.scwang.smartrefresh (SmartRefreshLayout 1.1.x): not served on Maven Central.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import app.listener.LifecycleListener;

/**
 * Hosts its content like a FrameLayout and adds the two gestures of the library:
 * <ul>
 * <li>pull to refresh: a downward drag while the content is at its top moves the content down
 * (at half the finger's speed); released past the threshold the layout refreshes (the listener's
 * onStart) and keeps the content lowered until finishRefresh or closeHeader;</li>
 * <li>load more: when the content is scrolled to its end, or dragged upwards past the threshold
 * while at its end, the layout loads more (the listener's onComplete) until finishLoadMore; not
 * while refreshing, and not after setNoMoreData until resetNoMoreData.</li>
 * </ul>
 * The default header/footer creators are stored for the whole process; this stand-in draws no
 * header or footer.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final int THRESHOLD_DP = 60;

    /**
     * The library calls these creators to build a header or footer for any layout that declares
     * none; this stub never calls them.
     */
    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private final int touchSlop;
    private final int threshold;
    private LifecycleListener listener;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private float downY;
    /** +1 while pulling down, -1 while pulling up, 0 when not dragging. */
    private int dragging;
    private View scrollTarget;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (THRESHOLD_DP * getResources().getDisplayMetrics().density);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    @Override
    public RefreshLayout setLifecycleListener(LifecycleListener listener) {
        // The library has no lifecycle listener here; it takes separate refresh and load-more
        // listeners through setOnRefreshListener and setOnLoadMoreListener.
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // The library first runs the header's onFinish and waits the delay it returns before
        // closing; this stub slides the content back at once.
        if (refreshing) {
            refreshing = false;
            moveContent(0, true);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        // Only the loading flag is cleared after the delay, while the library also runs the
        // footer's finish callback.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData() {
        noMoreData = true;
        return this;
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        noMoreData = false;
        return this;
    }

    @Override
    public RefreshLayout closeHeader() {
        refreshing = false;
        if (dragging == 0) {
            moveContent(0, true);
        }
        return this;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        scrollTarget = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                startDrag(event.getY() - downY);
                break;
            default:
                break;
        }
        return dragging != 0;
    }

    /** Starts a pull down (content at its top) or up (content at its end) past the touch slop. */
    private void startDrag(float dy) {
        if (dragging != 0) {
            return;
        }
        View target = scrollTarget();
        if (dy > touchSlop && !refreshing && !loading && !target.canScrollVertically(-1)) {
            dragging = 1;
        } else if (dy < -touchSlop && canLoadMore() && !target.canScrollVertically(1)) {
            dragging = -1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDrag(event.getY() - downY);
                float offset = (event.getY() - downY) * DRAG_RATE;
                if (dragging > 0) {
                    moveContent(Math.max(0, offset), false);
                } else if (dragging < 0) {
                    moveContent(Math.min(0, offset), false);
                }
                return dragging != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = event.getActionMasked() == MotionEvent.ACTION_UP;
                float moved = Math.abs(getContent().getTranslationY());
                int direction = dragging;
                dragging = 0;
                if (released && direction > 0 && moved >= threshold) {
                    moveContent(threshold, true);
                    refreshing = true;
                    if (listener != null) {
                        listener.onStart(this);
                    }
                } else {
                    moveContent(0, true);
                    if (released && direction < 0 && moved >= threshold) {
                        startLoadMore();
                    }
                }
                return direction != 0;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loads more when the scrollable content reaches its end (RecyclerView reports every
        // scroll through onScrollChanged).
        scrollTarget().setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (v.canScrollVertically(-1) && !v.canScrollVertically(1) && canLoadMore()) {
                    startLoadMore();
                }
            }
        });
    }

    private boolean canLoadMore() {
        return !refreshing && !loading && !noMoreData && listener != null;
    }

    private void startLoadMore() {
        loading = true;
        listener.onComplete(this);
    }

    /** The hosted content: the first child (an empty layout hosts nothing and never moves). */
    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : new View(getContext());
    }

    /**
     * The view whose scroll position decides the gestures: the content itself or its first
     * scrollable descendant.
     */
    private View scrollTarget() {
        if (scrollTarget == null) {
            View found = findScrollable(getContent());
            scrollTarget = found != null ? found : getContent();
        }
        return scrollTarget;
    }

    private static View findScrollable(View view) {
        if (view instanceof ScrollingView || view instanceof AbsListView
                || view instanceof ScrollView || view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void moveContent(float offset, boolean animate) {
        View content = getContent();
        content.animate().cancel();
        if (animate) {
            content.animate().translationY(offset).setDuration(250).start();
        } else {
            content.setTranslationY(offset);
        }
    }
}
