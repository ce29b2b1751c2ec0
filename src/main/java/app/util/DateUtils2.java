/*
 * Converts between date strings and Date values with SimpleDateFormat, building a new formatter on
 * every call so that no formatter instance is shared between threads. parse and format underlie
 * convertFormat, getWeekday, plusDays and parseMillis. A failed parse shows up as null from parse,
 * 0 from parseMillis, or IllegalArgumentException from convertFormat.
 */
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
            // SimpleDateFormat is lenient by default and parse(String) reads only a matching
            // prefix. So "2020-13-40" is rolled into a later valid date, and trailing text is
            // ignored rather than rejected.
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
        // A null text skips parsing and takes the same exception path as a mismatch.
        Date date = text == null ? null : parse(text, fromPattern);
        if (date == null) {
            throw new IllegalArgumentException("not a " + fromPattern + " date: " + text);
        }
        return format(date, toPattern);
    }

    /** convertFormat under the name the course screens call it. */
    public static String format(String text, String fromPattern, String toPattern) {
        return convertFormat(text, fromPattern, toPattern);
    }

    /** 0 for a morning hour ("00".."11"), 1 for an afternoon one. */
    public static int toPeriod(String hour) {
        // trim lets " 9" pass. "12" gives 1 and "11" gives 0, while text that is not an integer
        // throws NumberFormatException.
        return Integer.parseInt(hour.trim()) < 12 ? 0 : 1;
    }

    /** The short English weekday ("Mon") of a yyyy-MM-dd day. */
    public static String getWeekday(String day) {
        // Formatting uses Locale.US, so EEE yields English abbreviations; for example "2024-05-01"
        // gives "Wed".
        return format(parse(day, "yyyy-MM-dd"), "EEE");
    }

    /** The short English month name ("Mar") of a month 1-12. */
    public static String monthName(int month) {
        // getShortMonths is zero-based, so month 1 maps to index 0 and 3 maps to index 2.
        return new java.text.DateFormatSymbols(java.util.Locale.ENGLISH).getShortMonths()[month - 1];
    }

    /** The yyyy-MM-dd day that lies the given years, months and days after base. */
    public static String plusDays(Date base, int years, int months, int days) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(base);
        // Units are added largest first, and Calendar clamps the day when the target month is
        // shorter. For example, 2024-01-31 plus 1 month gives 2024-02-29, and then plus 1 day
        // gives 2024-03-01.
        calendar.add(java.util.Calendar.YEAR, years);
        calendar.add(java.util.Calendar.MONTH, months);
        calendar.add(java.util.Calendar.DAY_OF_MONTH, days);
        return format(calendar.getTime(), "yyyy-MM-dd");
    }

    /** The time of text in the pattern in milliseconds, or 0 if it does not match. */
    public static long parseMillis(String text, String pattern) {
        Date date = text == null ? null : parse(text, pattern);
        // 0 doubles as the failure value, so a failure cannot be told apart from a text that
        // parses to the epoch itself.
        return date == null ? 0 : date.getTime();
    }

    public static long toMillis(Date date) {
        return date.getTime();
    }
}
