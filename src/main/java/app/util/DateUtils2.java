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
}
