/*
 * Computes a value on first request and caches it, using double-checked locking on a volatile
 * field that starts at the UNINITIALIZED.VALUE marker.
 */
package kotlin.support;

import java.io.Serializable;
import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

final class SynchronizedLazyImpl implements Lazy, Serializable {
    private Function0 initializer;
    private final Object lock;
    private volatile Object value;

    public SynchronizedLazyImpl(Function0 initializer, Object lock, int mask, DefaultConstructorMarker marker) {
        // When bit 2 of mask is set, as LazyKt passes it, the lock argument is dropped and the
        // object locks on itself.
        this(initializer, (mask & 2) != 0 ? null : lock);
    }

    public SynchronizedLazyImpl(Function0 initializer, Object lock) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this.value = UNINITIALIZED.VALUE;
        this.lock = lock == null ? this : lock;
    }

    public boolean isInitialized() {
        return this.value != UNINITIALIZED.VALUE;
    }

    @Override
    public Object getValue() {
        Object result = this.value;
        UNINITIALIZED uninitialized = UNINITIALIZED.VALUE;
        if (result != uninitialized) {
            return result;
        }
        Object lock = this.lock;
        synchronized (lock) {
            // The value is checked again under the lock so that only the first thread inside runs
            // the initializer. If the initializer throws, value keeps the marker and a later call
            // tries again. On success the initializer is cleared and never runs twice.
            result = this.value;
            if (result == uninitialized) {
                Function0 function0 = this.initializer;
                Intrinsics.checkNotNull(function0);
                result = function0.invoke();
                this.value = result;
                this.initializer = null;
            }
        }
        return result;
    }

    public String toString() {
        // isInitialized is checked first, so printing never triggers the initializer.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
