/*
 * Builds a Pair from two values, first then second.
 */
package kotlin.support;

public abstract class TuplesKt {

    public static final Pair to(Object first, Object that) {
        return new Pair(first, that);
    }
}
