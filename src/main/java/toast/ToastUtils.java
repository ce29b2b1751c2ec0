/*
 * Builds short toasts. Every entry point funnels into create, so each variant, whatever its name
 * suggests, returns the same plain LENGTH_SHORT toast. None of them calls show, so nothing appears
 * until the caller does. The toast is built on the application context, so it does not hold on to
 * the activity that asked for it.
 */
package toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. The caller shows the returned Toast.
 */
public class ToastUtils {
    public ToastUtils() {
        // The constructor throws, so the class is used only through its static methods; new
        // ToastUtils() fails with UnsupportedOperationException.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * A short toast with text, bound to the application context.
     */
    public static Toast create(Context context, CharSequence text) {
        // context must be non-null, because getApplicationContext is called on it before the toast
        // is made.
        return Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
    }

    /**
     * Same as create.
     */
    public static Toast make(Context context, CharSequence text) {
        return create(context, text);
    }

    /**
     * Styled variants used by the screens; all are plain short toasts here.
     */
    public static Toast showError(Context context, CharSequence text) {
        return create(context, text);
    }

    public static Toast showPrompt(Context context, CharSequence text) {
        return create(context, text);
    }

    public static Toast showMessage(Context context, CharSequence text) {
        return create(context, text);
    }

    public static Toast info(Context context, CharSequence text) {
        return create(context, text);
    }

    /** Same as create (SettingActivity). */
    public static Toast success(Context context, CharSequence text) {
        return create(context, text);
    }

    public static Toast error(Context context, CharSequence text) {
        return create(context, text);
    }

    public static Toast warning(Context context, CharSequence text) {
        return create(context, text);
    }

    /** Same as create (StatusSendActivity). */
    public static Toast makeText(Context context, CharSequence text) {
        return create(context, text);
    }

    /** Same as warning (StatusSendActivity). */
    public static Toast makeWarningText(Context context, CharSequence text) {
        return create(context, text);
    }
}
