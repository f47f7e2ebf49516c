/*
 * Builds a lazily computed value whose initializer runs under a lock that is the returned object
 * itself.
 */
package kotlin.support;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

abstract class LazyKt {

    public static Lazy lazy(Function0 initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        return new SynchronizedLazyImpl(initializer, null, 2, null);
    }
}
