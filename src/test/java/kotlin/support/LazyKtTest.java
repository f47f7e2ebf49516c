/*
 * Exercises the Kotlin support shims. lazy runs its initializer until it succeeds and caches that
 * value. A failure does not count as initialized. throwOnFailure passes a wrapped success through
 * and rethrows a wrapped failure's own exception. Pair equality and hashing are also checked.
 */
package kotlin.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;
import kotlin.Lazy;
import org.junit.Test;

public class LazyKtTest {

    @Test
    public void lazyRunsItsInitializerOnceAndRetriesAfterAThrow() {
        AtomicInteger calls = new AtomicInteger();
        Lazy lazy = LazyKt.lazy(() -> {
            // Only the first call throws, so a second getValue call should retry and succeed.
            if (calls.incrementAndGet() == 1) {
                throw new IllegalStateException("first");
            }
            return "value";
        });
        assertFalse(lazy.isInitialized());
        // Before any successful run, toString reports the uninitialized state instead of a value.
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        try {
            lazy.getValue();
            fail();
        } catch (IllegalStateException expected) {
            // A throwing initializer leaves the lazy uninitialized, so the value is not cached.
            assertFalse(lazy.isInitialized());
        }
        assertEquals("value", lazy.getValue());
        assertSame(lazy.getValue(), lazy.getValue());
        assertTrue(lazy.isInitialized());
        // There are two calls in total, one failed and one successful; the later reads return the
        // cached object.
        assertEquals(2, calls.get());
    }

    @Test
    public void failureIsRethrownAndSuccessPassesThrough() {
        Object ok = Result.wrap("x");
        ResultKt.throwOnFailure(ok);
        IllegalArgumentException cause = new IllegalArgumentException("bad");
        Object failed = ResultKt.failure(cause);
        assertTrue(Result.isFailure(failed));
        try {
            ResultKt.throwOnFailure(failed);
            fail();
        } catch (IllegalArgumentException e) {
            // The very same exception object is rethrown, not a wrapper around it.
            assertSame(cause, e);
        }
        assertEquals(TuplesKt.to(2, 5), new Pair(2, 5));
        // 67 is 31 * 2 + 5, the hash of the pair (2, 5).
        assertEquals(67, new Pair(2, 5).hashCode());
    }
}
