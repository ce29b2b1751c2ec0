/*
 * Builds a toast but never shows it; the caller does that. Its content is a padded TextView with
 * white text in place of the system layout. Both makeText overloads lead to makeToast; the
 * resource overload first resolves its string with the passed context.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Plain system toasts. The caller shows the returned Toast.
 */
public class ToastUtil {
    /**
     * Every call throws, so the class is used only through its static methods.
     */
    public ToastUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Same as makeToast.
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return makeToast(context, text, duration);
    }

    /**
     * Same as makeText with the string of resId.
     */
    public static Toast makeText(Context context, int resId, int duration) {
        // getString throws for an unknown resId, before any toast is built.
        return makeToast(context, context.getString(resId), duration);
    }

    /**
     * A toast bound to the application context, so it does not hold on to an activity.
     */
    public static Toast makeToast(Context context, CharSequence text, int duration) {
        // A toast with its own view, which callers may restyle through getView().
        Context appContext = context.getApplicationContext();
        TextView view = new TextView(appContext);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCC333333);
        // Twelve density-independent pixels, truncated to whole pixels. Density 2.0 gives 24 px at
        // the sides and 12 px at top and bottom; density 1.5 gives 18 and 9.
        int padding = (int) (12 * appContext.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        Toast toast = new Toast(appContext);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
