/*
 * Static facade over com.orhanobut.logger.Logger. Each method forwards one message at a fixed
 * level. The Tagged variants first build "TAG " + operation, a newline and then the message. Only
 * logWarning bypasses that library: it writes to android.util.Log when enabled is true.
 */
package app.util;

import android.util.Log;

/**
 * 日志记录类，对 com.orhanobut.logger.Logger 的封装。
 */

public class Logger {
    public static final String TAG = "Hydrus_android";
    /**
     * Gates only logWarning; every other method forwards to com.orhanobut.logger.Logger regardless.
     */
    public static boolean enabled;

    public Logger() {
        // Public but always throws, so the class is used only through its static members.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void debug(String tag) {
        // The Object cast selects a different Logger overload from the one verbose() reaches
        // with the same String.
        com.orhanobut.logger.Logger.d((Object) tag);
    }

    public static void info(String tag) {
        // The empty array fills the varargs slot with no format arguments.
        com.orhanobut.logger.Logger.i(tag, new Object[0]);
    }

    public static void warning(String tag) {
        com.orhanobut.logger.Logger.w(tag, new Object[0]);
    }

    public static void verbose(String tag) {
        com.orhanobut.logger.Logger.v(tag);
    }

    public static void error(String tag) {
        com.orhanobut.logger.Logger.e(tag);
    }

    public static void wtf(String tag) {
        com.orhanobut.logger.Logger.wtf(tag);
    }

    public static void warningRaw(String tag) {
        com.orhanobut.logger.Logger.w(tag);
    }

    public static void debugObject(Object object) {
        com.orhanobut.logger.Logger.d(object);
    }


    public static void infoTagged(String operation, String message) {
        // For example, operation "login" and message "ok" produce the two lines "TAG login" and
        // "ok".
        com.orhanobut.logger.Logger.i("TAG " + operation + "\n" + message, new Object[0]);
    }

    public static void warningTagged(String operation, String message) {
        com.orhanobut.logger.Logger.w("TAG " + operation + "\n" + message, new Object[0]);
    }

    public static void verboseTagged(String operation, String message) {
        com.orhanobut.logger.Logger.e("TAG " + operation + "\n" + message);
    }


    public static void errorTagged(String operation, String message) {
        com.orhanobut.logger.Logger.wtf("TAG " + operation + "\n" + message);
    }

    public static void debugTagged(String operation, String message) {
        com.orhanobut.logger.Logger.d((Object) ("TAG " + operation + "\n" + message));
    }

    public static void debugTaggedObject(String operation, Object message) {
        // Concatenation renders message with String.valueOf, so null prints as "null" and other
        // objects print via toString().
        com.orhanobut.logger.Logger.d((Object) ("TAG " + operation + "\n" + message));
    }

    public static void logWarning(String tag, String message, Throwable e) {
        if (enabled) {
            // enabled defaults to false, so nothing is written until some code sets it.
            Log.w(tag, message, e);
        }
    }
}
