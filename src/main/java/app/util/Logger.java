package app.util;

import android.util.Log;

/**
 * 日志记录类，对 a4.j_2 的封装。
 */

public class Logger {
    public static final String TAG = "Hydrus_android";
    /**
     * Gates only logWarning; every other method forwards to a4.j_2 regardless.
     */
    public static boolean enabled;

    /**
     * Throws so this static-only class is never created with new.
     */
    public Logger() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void debug(String tag) {
        // The Object cast selects a different a4.j_2.a overload from the one verbose() reaches
        // with the same String.
        a4.j_2.a((Object) tag);
    }

    public static void info(String tag) {
        a4.j_2.b(tag, new Object[0]);
    }

    public static void warning(String tag) {
        a4.j_2.c(tag, new Object[0]);
    }

    public static void verbose(String tag) {
        a4.j_2.a(tag);
    }

    public static void error(String tag) {
        a4.j_2.d(tag);
    }

    public static void wtf(String tag) {
        a4.j_2.e(tag);
    }

    public static void warningRaw(String tag) {
        a4.j_2.c(tag);
    }

    public static void debugObject(Object object) {
        a4.j_2.a(object);
    }


    /**
     * The tagged variants prefix the operation, e.g. infoTagged("login", "ok") sends "TAG
     * login\nok".
     */
    public static void infoTagged(String operation, String message) {
        a4.j_2.b("TAG " + operation + "\n" + message, new Object[0]);
    }

    public static void warningTagged(String operation, String message) {
        a4.j_2.c("TAG " + operation + "\n" + message, new Object[0]);
    }

    public static void verboseTagged(String operation, String message) {
        a4.j_2.d("TAG " + operation + "\n" + message);
    }


    public static void errorTagged(String operation, String message) {
        a4.j_2.e("TAG " + operation + "\n" + message);
    }

    public static void debugTagged(String operation, String message) {
        a4.j_2.a((Object) ("TAG " + operation + "\n" + message));
    }

    public static void debugTaggedObject(String operation, Object message) {
        a4.j_2.a((Object) ("TAG " + operation + "\n" + message));
    }

    public static void logWarning(String tag, String message, Throwable e) {
        if (enabled) {
            Log.w(tag, message, e);
        }
    }
}
