/*
 * Records one throwable as suppressed by another through PlatformSupport after null checks,
 * skipping the call when both are the same object, since a throwable cannot suppress itself.
 */
package kotlin.support;

import kotlin.jvm.internal.Intrinsics;
import platform.PlatformSupport;

abstract class ExceptionsKt {

    public static void addSuppressed(Throwable throwable, Throwable exception) {
        Intrinsics.checkNotNullParameter(throwable, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (throwable != exception) {
            PlatformSupport.instance.addSuppressed(throwable, exception);
        }
    }
}
