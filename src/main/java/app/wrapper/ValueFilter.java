package app.wrapper;

/**
 * An Int Value filter has two values. the name of 'mode' represents the filter mode. the name of 'value' represents the accept int value.
 *
 */
public class ValueFilter {
    private int mode;
    private int value;
    /**
     * Factory for a filter with the given mode and accepted value; the constructor is private.
     */
    public static ValueFilter create(int mode, int value) {
        return new ValueFilter(mode, value);
    }
    private  ValueFilter(int mode, int value) {
        this.mode = mode;
        this.value = value;
    }
    public boolean matches(int value) {
        // A value of -1 accepts every input, whatever the mode.
        if(this.value == -1) return true;
        return this.value == value;
    }
    public boolean isNotSingle() {
        return mode != 1;
    }
    public boolean isNotNone() {
        return mode != 0;
    }
}
