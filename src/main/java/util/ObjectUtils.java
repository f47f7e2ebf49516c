package util;

/**
 * Null-safe comparisons, text checks and number parsing.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * True if both are null or a.equals(b).
     */
    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static boolean isEmpty(CharSequence text) {
        // Whitespace-only text is not empty.
        return text == null || text.length() == 0;
    }

    /**
     * The length of the text, 0 for null.
     */
    public static int length(CharSequence text) {
        return text == null ? 0 : text.length();
    }

    /**
     * Parses the trimmed text as an int, or returns defaultValue if it is null or not a number.
     */
    public static int parseIntOrDefault(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // Decimals and out-of-range values such as "3000000000" fall back to defaultValue.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Parses the trimmed text as a float, or returns defaultValue if it is null or not a number.
     */
    public static float parseFloat(String text, float defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // Also accepts forms like "1e3", "NaN" and "Infinity", which are returned as parsed.
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
