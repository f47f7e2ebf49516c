package util;

import android.util.Log;

/**
 * App-wide log switch and the log calls that go through it.
 */
public final class Logger {

    /**
     * Whether debug output is on. AppInitializer sets it at start-up; callers test it before
     * writing their own debug logs.
     */
    public static boolean enabled = false;

    private Logger() {
    }

    /**
     * Logs a caught exception with its stack trace, whatever the debug switch says.
     */
    public static void error(String tag, Throwable throwable) {
        // String.valueOf gives the class name and message and copes with a null throwable.
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    /**
     * Logs a debug message, only while debug output is on.
     */
    public static void debug(String tag, String message) {
        if (enabled) {
            // String.valueOf turns a null message into "null", since Log.d needs a message.
            Log.d(tag, String.valueOf(message));
        }
    }
}
