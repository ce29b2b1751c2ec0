/*
 * Debounces clicks across the whole app with one shared timestamp, so rapid taps on different
 * buttons also suppress each other.
 */
package app.util;

import android.os.SystemClock;

/**
 * Click debouncing.
 */
public class ClickUtils {
    /**
     * Clicks closer together than this are treated as repeats.
     */
    public static final long MIN_CLICK_INTERVAL = 500L;
    private static long lastClickTime;

    public ClickUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * True if the previous accepted click was less than MIN_CLICK_INTERVAL ms ago. Only accepted
     * clicks (false results) restart the interval.
     */
    public static synchronized boolean isFastClick() {
        // elapsedRealtime is monotonic, so changing the wall clock cannot shift the window. For
        // example, a call at 1200 after a click accepted at 1000 gives 200 < 500, so it returns
        // true.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
