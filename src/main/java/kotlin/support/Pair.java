/*
 * Immutable holder for two values of any type, either of which may be null.
 */
package kotlin.support;

import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;

public final class Pair implements Serializable {
    private final Object first;
    private final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final Object component1() {
        return this.first;
    }

    public final Object component2() {
        return this.second;
    }

    public final Object getFirst() {
        return this.first;
    }

    public final Object getSecond() {
        return this.second;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) other;
        // Components are compared with Intrinsics.areEqual, so two null firsts count as equal.
        return Intrinsics.areEqual(this.first, pair.first) && Intrinsics.areEqual(this.second, pair.second);
    }

    public int hashCode() {
        Object first = this.first;
        int secondHash = 0;
        // The hash is 31 times the first hash plus the second, with null counted as 0: hashes 1
        // and 2 give 33, while swapping them gives 63.
        int hash = (first == null ? 0 : first.hashCode()) * 31;
        Object second = this.second;
        if (second != null) {
            secondHash = second.hashCode();
        }
        return hash + secondHash;
    }

    public String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
