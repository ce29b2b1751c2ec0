/*
 * Resizes an activity's content view when the soft keyboard covers part of the window, keeping the
 * content above the keyboard. A global-layout listener registered in setup records the view's
 * height on its first enabled pass. On every enabled pass it then calls adjustContentHeight, which
 * compares the visible window frame with the root view and sets the layout height. enable and
 * disable only switch the listener's work on or off; the listener itself stays registered.
 */
package app.common.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizer {
    private int originalHeight;
    private int statusBarHeight;
    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    private int lastVisibleHeight;
    private boolean pendingCapture = true;
    private boolean enabled = true;

    public KeyboardResizer(Activity activity) {
        this.setup(activity);
    }

    /**
     * The new instance stays reachable through the listener it registers, so the caller need not
     * keep a reference.
     */
    public static void attachTo(Activity activity) {
        new KeyboardResizer(activity);
    }

    private int computeVisibleHeight() {
        Rect rect = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    private void adjustContentHeight() {
        int visibleHeight = this.computeVisibleHeight();
        // lastVisibleHeight starts at 0, so the first pass always applies a height; later passes
        // do nothing until the visible frame changes.
        if (visibleHeight != this.lastVisibleHeight) {
            int rootViewHeight = this.contentView.getRootView().getHeight();
            int heightDifference = rootViewHeight - visibleHeight;
            // the keyboard counts as shown when it hides more than a quarter of the root view
            if (heightDifference > rootViewHeight / 4) {
                if (Build.VERSION.SDK_INT >= 19) {
                    // Example: root 2000 px and visible 1200 px give a difference of 800, which
                    // exceeds 500, so the height becomes 1200 plus the status bar height on API 19
                    // and above, else 1200.
                    this.contentParams.height = rootViewHeight - heightDifference + this.statusBarHeight;
                } else {
                    this.contentParams.height = rootViewHeight - heightDifference;
                }
            } else {
                // A difference of a quarter or less, such as the status bar alone, restores the
                // height recorded on the first layout pass.
                this.contentParams.height = this.originalHeight;
            }
            this.contentView.requestLayout();

            this.lastVisibleHeight = visibleHeight;
        }
    }

    public void disable() {
        this.enabled = false;
    }

    public void enable() {
        this.enabled = true;
    }

    public void setup(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        this.statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        final KeyboardResizer that = this;
        this.contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (that.enabled) {
                    if (that.pendingCapture) {
                        KeyboardResizer.this.originalHeight = KeyboardResizer.this.contentView.getHeight();
                        KeyboardResizer.this.pendingCapture = false;
                    }
                    KeyboardResizer.this.adjustContentHeight();
                }
            }
        };
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        this.contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }
}
