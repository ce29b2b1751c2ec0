/*
 * Builds a timestamped JPEG file name for screenshots from the current time, through DateUtils2.
 */
package app.common.ui;

import app.util.DateUtils2;

/**
 * Screenshot naming.
 */
public class ScreenshotUtils {
    public ScreenshotUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * A unique JPEG name such as "screenshot_2024-05-01_14-03-27-512.jpg". It contains the
     * "yyyy-MM-dd" date, which CacheManager.trimFeedbackByDate uses to keep only today's files.
     */
    public static String createFileName() {
        // Millisecond resolution: two calls in the same millisecond return the same name.
        return "screenshot_" + DateUtils2.formatNow("yyyy-MM-dd_HH-mm-ss-SSS") + ".jpg";
    }
}
