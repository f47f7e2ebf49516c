package helper;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Formatter;

/**
 * Formats play lengths and positions as clock text, and byte counts as sizes.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Milliseconds as "MM:SS", or "H:MM:SS" from one hour on (65000 gives "01:05"); a negative
     * value counts as 0.
     */
    public static String formatTime(long millis) {
        // Negative input such as -1 counts as 0; milliseconds are truncated, so 65999 gives
        // "01:05".
        return DateUtils.formatElapsedTime(Math.max(0, millis) / 1000);
    }

    /**
     * A byte count in the unit that suits it, such as "1.5 MB".
     */
    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }
}
