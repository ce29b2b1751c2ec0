package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting helpers.
 */
public class DateUtils2 {
    public DateUtils2() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * The current time in the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd" gives "2024-05-01".
     * Locale.US keeps the digits ASCII, since results are stored and matched against file names.
     */
    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * The date in the given SimpleDateFormat pattern.
     */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * The date that text gives in the pattern, or null if it does not match.
     */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /**
     * Rewrites text from one pattern to another, e.g. "2020-03-05 08:00:00" from
     * "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd" gives "2020-03-05". Throws IllegalArgumentException if
     * text does not match the first pattern.
     */
    public static String convertFormat(String text, String fromPattern, String toPattern) {
        Date date = text == null ? null : parse(text, fromPattern);
        if (date == null) {
            throw new IllegalArgumentException("not a " + fromPattern + " date: " + text);
        }
        return format(date, toPattern);
    }
}
