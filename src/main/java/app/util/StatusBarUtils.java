/*
 * Styles an activity's status bar. translucentStatusBar lets the layout extend under a transparent
 * bar, tintStatusBar paints the bar area with a tagged view of status-bar height added over the
 * top of the decor view, and setLightMode switches the bar icons to dark. The tint view lies
 * beneath the bar, so it shows where the bar is see-through, as translucentStatusBar makes it.
 * Each method checks the API level and does nothing where its flags are unsupported.
 */
package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welvinor.module_base.R;

/**
 * Status bar styling: a transparent status bar over the content, tinted by a view of status bar
 * height. Layouts that must not sit under the bar use fitsSystemWindows.
 */
public class StatusBarUtils {
    /**
     * Lets tintStatusBar find its view again, so repeated calls reuse one view instead of stacking
     * new ones.
     */
    private static final String TINT_VIEW_TAG = "status_bar_tint_view";

    public StatusBarUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Makes the status bar transparent and lets the content extend beneath it (API 19+).
     */
    public static void translucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21+ the translucent flag would add a system scrim, so it is cleared.
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            // OR-ing keeps the existing visibility flags. LAYOUT_FULLSCREEN puts the content under
            // the bar, and LAYOUT_STABLE keeps the insets fixed when the bars show or hide.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Colours the status bar area with R.color.theme_color by adding (once) a view of status bar
     * height at the top of the decor view. Does nothing below API 19.
     */
    public static void tintStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View tintView = decorView.findViewWithTag(TINT_VIEW_TAG);
        if (tintView == null) {
            tintView = new View(activity);
            tintView.setTag(TINT_VIEW_TAG);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight(activity));
            params.gravity = Gravity.TOP;
            // The decor view is a FrameLayout, so FrameLayout params with top gravity pin the view
            // to the top. Being added last, it draws above the content.
            decorView.addView(tintView, params);
        }
        // The colour is applied on every call, including when the view already exists.
        tintView.setBackgroundColor(ContextCompat.getColor(activity, R.color.theme_color));
    }

    /**
     * Same as tintStatusBar.
     */
    public static void setStatusBar(Activity activity) {
        tintStatusBar(activity);
    }

    /**
     * Dark status bar icons, for light screens (API 23+).
     */
    public static void setLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = activity.getWindow().getDecorView();
            // OR keeps the flags set by translucentStatusBar; nothing in this class clears
            // LIGHT_STATUS_BAR again.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
