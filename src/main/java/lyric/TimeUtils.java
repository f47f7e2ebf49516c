package lyric;

import android.graphics.Paint;

import java.util.List;

/**
 * Text helpers for lyrics: reading the digits of LRC time tags, and wrapping a lyric line into
 * rows that fit a width.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * The value of an ASCII digit ('7' gives 7), or -1 for any other character.
     */
    public static int digitValue(char ch) {
        // Only '0' to '9' count. Digits from other scripts give -1.
        return ch >= '0' && ch <= '9' ? ch - '0' : -1;
    }

    /**
     * Parses a non-empty run of ASCII digits ("05" gives 5). Returns -1 for null, empty text, any
     * other character (signs and spaces included) or a value too large for an int.
     */
    public static int parseInt(String text) {
        if (text == null || text.isEmpty()) {
            return -1;
        }
        // Kept in a long and checked after every digit, so overflow is caught before the cast.
        // "2147483647" parses, while "2147483648" gives -1.
        long value = 0;
        for (int i = 0; i < text.length(); i++) {
            int digit = digitValue(text.charAt(i));
            if (digit < 0) {
                return -1;
            }
            value = value * 10 + digit;
            if (value > Integer.MAX_VALUE) {
                return -1;
            }
        }
        return (int) value;
    }

    /**
     * Splits the text into rows no wider than width when drawn with the paint and adds them to
     * out in order. With keepWords set a row ends after the last space that fits, so words stay
     * whole unless a single word is wider than a row; otherwise each row takes as many characters
     * as fit, spaces included. Every row holds at least one character, so a very narrow width still
     * ends. A width of 0 or less gives the whole text as one row.
     */
    public static void wrapText(Paint paint, String text, int width, List out, boolean keepWords) {
        if (text == null) {
            return;
        }
        if (width <= 0) {
            // Here even an empty text is added as a row. With a positive width, an empty text adds
            // nothing.
            out.add(text);
            return;
        }
        int length = text.length();
        int start = 0;
        while (start < length) {
            int count = paint.breakText(text, start, length, true, width, null);
            // breakText can return 0 when the first character alone is wider than the row. Taking
            // at least 1 keeps the loop moving.
            int end = start + Math.max(count, 1);
            // A surrogate pair is one character on screen and must not be split.
            if (end < length && Character.isHighSurrogate(text.charAt(end - 1))
                    && Character.isLowSurrogate(text.charAt(end))) {
                // With more than one character, the high surrogate moves to the next row. A row
                // holding only that half takes the low half as well.
                end = count > 1 ? end - 1 : end + 1;
            }
            if (keepWords && end < length && text.charAt(end) != ' ') {
                // The space must come after start, or the row would be empty. Without such a space
                // the word is cut where it stops fitting. For example, "hello world" with room for
                // "hello wo" breaks after "hello ".
                int space = text.lastIndexOf(' ', end - 1);
                if (space > start) {
                    end = space + 1;
                }
            }
            String row = text.substring(start, end);
            start = end;
            if (keepWords) {
                // The spaces at a break belong to neither row.
                row = trimEnd(row);
                while (start < length && text.charAt(start) == ' ') {
                    start++;
                }
            }
            // A run made only of spaces trims to nothing and is not added.
            if (!row.isEmpty()) {
                out.add(row);
            }
        }
    }

    private static String trimEnd(String row) {
        int end = row.length();
        while (end > 0 && row.charAt(end - 1) == ' ') {
            end--;
        }
        return row.substring(0, end);
    }
}
