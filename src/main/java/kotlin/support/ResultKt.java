/*
 * Creates Failure results and turns them back into thrown exceptions.
 */
package kotlin.support;

import kotlin.jvm.internal.Intrinsics;

public abstract class ResultKt {

    public static final Object failure(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }

    public static final void throwOnFailure(Object obj) {
        if (Result.isFailure(obj)) {
            // The exception is thrown as is, not wrapped; sneakyThrow never returns, and its
            // RuntimeException return type only lets this line be written as a throw.
            throw sneakyThrow(((Result.Failure) obj).exception);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
