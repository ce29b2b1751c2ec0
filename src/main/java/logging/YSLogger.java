/*
 * Static wrappers over android.util.Log at three levels that share tag and message formatting: a
 * null tag becomes YSRoom, and the caller's line number is put in brackets before the message.
 */
package logging;

import android.util.Log;

/**
 * The room SDK's logger: every call names the message, the caller's tag and its source line.
 */
public final class YSLogger {

    private YSLogger() {
    }

    /** Logs a debug line. */
    public static void log(String msg, String tag, int line) {
        Log.d(tag(tag), format(msg, line));
    }

    /** Logs an info line. */
    public static void info(String msg, String tag, int line) {
        Log.i(tag(tag), format(msg, line));
    }

    /** Logs an error line. */
    public static void error(String msg, String tag, int line) {
        Log.e(tag(tag), format(msg, line));
    }

    private static String tag(String tag) {
        return tag == null ? "YSRoom" : tag;
    }

    private static String format(String msg, int line) {
        return "[" + line + "] " + msg;
    }
}
