package util;

/**
 * A step run on a value handed over later, such as the songs of a set once they are loaded, the
 * result of a queue change or the player's volume rule. It reports whether it did or changed
 * anything.
 */
public interface MusicAction<T> {
    /**
     * True when the value led to work or a change; false otherwise.
     */
    boolean perform(T value);
}
