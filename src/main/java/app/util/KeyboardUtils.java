/*
 * Shows or hides the soft keyboard through InputMethodManager. The one-argument forms treat the
 * Activity's focused view as the EditText and delegate to the two-argument forms. Every method
 * swallows exceptions, so a failure returns without any signal.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 收起/打开键盘的工具类
 */
public class KeyboardUtils {
    public static void hideKeyboard(Context context) {
        try {
            // If the context is not an Activity, or the focused view is not an EditText, this
            // throws ClassCastException and the call does nothing. With no focus, null is passed
            // onward.
            EditText editText = (EditText) ((Activity) context).getCurrentFocus();
            hideKeyboard(context, editText);
        } catch (Exception e) {
        }
    }

    public static void showKeyboard(Context context) {
        try {
            EditText editText = (EditText) ((Activity) context).getCurrentFocus();
            showKeyboard(context, editText);
        } catch (Exception e) {
        }
    }


    public static void hideKeyboard(Context context, EditText editText) {
        try {
            //隐藏键盘
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The no-argument isActive() checks the input method as a whole, not this editText.
            if (imm.isActive()) {
                // 如果开启
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    public static void showKeyboard(Context context, EditText editText) {
        try {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The forced toggle runs only when showSoftInput did not succeed, and flips the current keyboard state.
            if (!inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED)) {
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
        }
    }
}
