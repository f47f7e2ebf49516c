package task;

import java.util.HashMap;
import java.util.Map;

import util.MainHandler;

/**
 * Keyed, debounced delayed tasks on the main thread: posting under a key drops the task still
 * waiting under that key, so only the last one of a quick series runs.
 */
public final class BackgroundTasks {
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    private BackgroundTasks() {
    }

    /**
     * Runs the task on the main thread after delayMillis, replacing the task waiting under the same
     * key.
     */
    public static void postDelayed(final String key, final Runnable task, long delayMillis) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                // Each post makes a new wrapper, so the reference check tells whether this one is
                // still the latest.
                synchronized (PENDING) {
                    // A later post under the key has replaced this one.
                    if (PENDING.get(key) != this) {
                        return;
                    }
                    PENDING.remove(key);
                }
                // Runs outside the lock, so a slow task does not hold up posts from other threads.
                task.run();
            }
        };
        synchronized (PENDING) {
            // The map is updated and the old callback removed under one lock, so two wrappers
            // never wait under one key.
            Runnable old = PENDING.put(key, wrapper);
            if (old != null) {
                MainHandler.getInstance().removeCallbacks(old);
            }
        }
        MainHandler.getInstance().postDelayed(wrapper, delayMillis);
    }

    /**
     * Drops the task waiting under the key, if any.
     */
    public static void cancel(String key) {
        Runnable old;
        synchronized (PENDING) {
            old = PENDING.remove(key);
        }
        if (old != null) {
            // Outside the lock; a wrapper that slips through still stops at its own identity
            // check.
            MainHandler.getInstance().removeCallbacks(old);
        }
    }
}
