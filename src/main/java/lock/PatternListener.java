package lock;

/**
 * Told what the user draws on a {@link com.prisario.video.view.PatternLockView}.
 */
public interface PatternListener {

    /**
     * The finger was lifted after fewer dots than a pattern needs (four).
     *
     * @param count the number of dots connected
     */
    void onPatternTooShort(int count);

    /**
     * A pattern of at least four dots was drawn.
     *
     * @param result the dots in the order they were connected, each as its index 0-8 (row by row)
     */
    void onComplete(String result);

    /** The finger touched the first dot of a new pattern. */
    void onInputStart();
}
