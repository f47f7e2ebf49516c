package platform;

import kotlin.internal.PlatformImplementations;
import kotlin.internal.PlatformImplementationsKt;

/**
 * Hands on to the Kotlin runtime's implementations for this platform.
 */
public final class PlatformSupport {
    /**
     * Set once when the class loads and shared by all callers.
     */
    public static final PlatformImplementations instance = PlatformImplementationsKt.IMPLEMENTATIONS;

    private PlatformSupport() {
    }
}
