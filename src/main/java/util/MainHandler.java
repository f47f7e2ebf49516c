package util;

import android.os.Handler;
import android.os.Looper;

/**
 * Process-wide Handler on the main looper, for posting work back to the main thread.
 */
public final class MainHandler extends Handler {
    private static final MainHandler INSTANCE = new MainHandler();

    private MainHandler() {
        // The main looper exists in every app process, so this works from any thread.
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return INSTANCE;
    }
}
