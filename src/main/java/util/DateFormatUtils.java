package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats points in time as dates.
 */
public final class DateFormatUtils {

    private DateFormatUtils() {
    }

    /**
     * The time in milliseconds since the epoch, formatted with a SimpleDateFormat pattern in the
     * default locale and time zone (1700000000000 with "yyyy-MM-dd" gives "2023-11-14" in UTC).
     */
    public static String format(long time, String pattern) {
        // A new format is made on each call because SimpleDateFormat keeps parse state and must
        // not be shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
