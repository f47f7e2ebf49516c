package kotlin.support;

/**
 * Marks a lazy value that has not been computed yet.
 */
enum UNINITIALIZED {
    /**
     * The only constant, a sentinel that no computed value, null included, can equal.
     */
    VALUE
}
