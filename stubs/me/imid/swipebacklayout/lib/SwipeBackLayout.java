// Stand-in for me.imid.swipebacklayout (SwipeBackLayout): not served on Maven Central.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Layout that wraps an Activity's decor content. This stand-in has no drag gesture:
 * setEnableGesture only records the flag, and scrollToFinishActivity finishes the Activity at once.
 */
public class SwipeBackLayout extends FrameLayout {

    private Activity activity;
    private boolean enableGesture = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /**
     * Moves the decor view's content into this layout and puts this layout in its place. The
     * content gets the theme's window background, since the helper made the window transparent.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        }
        decor.removeView(decorChild);
        addView(decorChild);
        decor.addView(this);
    }

    /**
     * Finishes the attached Activity; does nothing before attachToActivity.
     */
    public void scrollToFinishActivity() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
