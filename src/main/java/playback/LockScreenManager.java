package playback;

import android.content.Context;

/**
 * Lock-screen hooks: a player supplies a LockOpener that opens its own lock screen.
 */
public final class LockScreenManager {

    /**
     * Not instantiable; it only holds the LockOpener type.
     */
    private LockScreenManager() {
    }

    /** Opens the player's lock screen. */
    public interface LockOpener {
        void openLockActivity(Context context);
    }
}
