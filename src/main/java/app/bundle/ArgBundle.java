package app.bundle;

/**
 * A fixed-size positional tuple used to pass several values between a loader request and its result.
 */
public class ArgBundle {

    private final Object[] values;

    public ArgBundle(int size) {
        // The size is fixed. put or get outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
        values = new Object[size];
    }

    /** Builds a bundle holding the given values in order. */
    public static ArgBundle of(Object... values) {
        ArgBundle bundle = new ArgBundle(values.length);
        // The values are copied, so changing the passed array afterwards leaves the bundle as it
        // is.
        System.arraycopy(values, 0, bundle.values, 0, values.length);
        return bundle;
    }

    public void put(int index, Object value) {
        values[index] = value;
    }

    public Object get(int index) {
        return values[index];
    }
}
