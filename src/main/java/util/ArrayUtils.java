package util;

import java.lang.reflect.Array;

/**
 * Null-safe array helpers.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * The index of the first element equal to value, or -1 if there is none or the array is null.
     */
    public static int indexOf(int[] array, int value) {
        if (array != null) {
            // The first match wins; later duplicates are never reached.
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The length of any array (object or primitive), 0 for null.
     */
    public static int length(Object array) {
        // A non-null argument that is not an array makes Array.getLength throw.
        return array == null ? 0 : Array.getLength(array);
    }
}
