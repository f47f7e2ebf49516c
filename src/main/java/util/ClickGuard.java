package util;

import android.os.SystemClock;

/**
 * Debounce for taps that open screens or start work: only one tap per interval gets through.
 */
public final class ClickGuard {
    private static final long INTERVAL_MS = 500;
    /**
     * Shared by every caller: an allowed tap blocks all guarded taps for 500 ms, not just the same
     * button. 0 means no tap allowed yet.
     */
    private static long lastAllowedTime;

    private ClickGuard() {
    }

    /**
     * True when the last allowed tap is at least 500 ms old; an allowed tap starts a new interval.
     */
    public static synchronized boolean isAllowed() {
        // Time since boot, so wall-clock changes do not open or close the window.
        long now = SystemClock.elapsedRealtime();
        if (lastAllowedTime != 0 && now - lastAllowedTime < INTERVAL_MS) {
            return false;
        }
        // Only allowed taps move the window; rejected ones do not extend it.
        lastAllowedTime = now;
        return true;
    }
}
