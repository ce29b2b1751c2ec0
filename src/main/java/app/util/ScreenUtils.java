/*
 * Reads display metrics and system dimensions from a Context's resources, and renders screenshots
 * of an activity. takeScreenshot draws the activity's decor view into a new bitmap, then overlays
 * a showing dialog such as the one CaptureSettings.getCaptureOption returns. The bar-height and
 * navigation methods look up framework resources by name, so they return 0 or false on systems
 * that do not define them.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen size helpers and screenshots.
 */
public class ScreenUtils {
    public ScreenUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Draws the activity's decor view into a bitmap. If dialog (see
     * CaptureSettings.getCaptureOption) is showing, its dim and window are drawn on top at their
     * screen position. Returns null if the decor view has not been laid out.
     */
    public static Bitmap takeScreenshot(Activity activity, Dialog dialog) {
        View decorView = activity.getWindow().getDecorView();
        int width = decorView.getWidth();
        int height = decorView.getHeight();
        // A view that has not been laid out has zero size, and createBitmap rejects zero
        // dimensions, so the method returns early.
        if (width <= 0 || height <= 0) {
            return null;
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 1080x2340 window takes about 10 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Only this window's view tree is drawn. A dialog lives in its own window, so it is
        // painted separately below.
        decorView.draw(canvas);

        // isShowing is rechecked here because the dialog passed in may have been dismissed since
        // it was looked up.
        Window dialogWindow = dialog == null || !dialog.isShowing() ? null : dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // Reproduces the dim as translucent black over the whole bitmap, before the dialog
                // is drawn, so the dialog itself stays undimmed. For example, dimAmount 0.6 gives
                // alpha 153.
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            View dialogView = dialogWindow.getDecorView();
            int[] base = new int[2];
            int[] location = new int[2];
            // Both positions are screen coordinates, so their difference places the dialog
            // relative to the activity window. An activity at (0,0) and a dialog at (90,800)
            // translate by 90 and 800.
            decorView.getLocationOnScreen(base);
            dialogView.getLocationOnScreen(location);
            // save and restore bracket the translation, so the canvas returns to its earlier state
            // after the dialog is drawn.
            canvas.save();
            canvas.translate(location[0] - base[0], location[1] - base[1]);
            dialogView.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /**
     * Status bar height in pixels from the system dimen, or 0 if it is not defined.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 for an unknown name, which the resId > 0 test turns into a
        // height of 0.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Width of the display in pixels for the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the display in pixels for the current orientation.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * True when the system shows a navigation bar (config_showNavigationBar).
     */
    public static boolean hasNavigationBar(Context context) {
        int resId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        // Only the framework's configuration value is read; whether the bar is currently visible
        // is not checked.
        return resId > 0 && context.getResources().getBoolean(resId);
    }

    /**
     * Navigation bar height in pixels from the system dimen, or 0 if it is not defined.
     */
    public static int getNavigationBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Height of the screen's notch (the top display cutout) in pixels, or 0 without one or before
     * the window is attached.
     */
    public static int getNotchHeight(Activity activity) {
        // Display cutouts are exposed only from API 28, so older versions report no notch.
        if (android.os.Build.VERSION.SDK_INT < 28) {
            return 0;
        }
        // Root insets are null until the decor view is attached to a window, for example when this
        // is called early in onCreate.
        android.view.WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null || insets.getDisplayCutout() == null) {
            return 0;
        }
        // Only the top safe inset counts; a cutout on another edge yields 0 here.
        return insets.getDisplayCutout().getSafeInsetTop();
    }

    /**
     * [0] width px, [1] height px, [2] density, [3] density dpi.
     */
    public static Object[] getScreenInfo(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The values are boxed as Integer, Integer, Float and Integer, so callers must cast
        // according to the index.
        return new Object[]{metrics.widthPixels, metrics.heightPixels, metrics.density, metrics.densityDpi};
    }
}
