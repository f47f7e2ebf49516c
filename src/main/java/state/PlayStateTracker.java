package state;

import android.content.Context;
import android.os.PowerManager;

import util.AppHolder;
import util.Logger;

/**
 * Keeps the CPU awake while music plays with no screen of the app started (the play service
 * alone keeps the process), so playback does not stall when the device sleeps. It holds a partial
 * wake lock exactly while both hold.
 */
public class PlayStateTracker {
    private static final String TAG = "PlayStateTracker";
    /**
     * Volatile so that the double-checked creation publishes a fully built tracker.
     */
    private static volatile PlayStateTracker instance;

    private boolean playing;
    private boolean background;
    private PowerManager.WakeLock wakeLock;

    private PlayStateTracker() {
    }

    public static PlayStateTracker getInstance() {
        if (instance == null) {
            synchronized (PlayStateTracker.class) {
                if (instance == null) {
                    instance = new PlayStateTracker();
                }
            }
        }
        return instance;
    }

    public synchronized void setPlaying(boolean playing) {
        this.playing = playing;
        update();
    }

    /**
     * Whether the app runs in the background: no started screen, with its service running.
     */
    public synchronized void setAtStart(boolean background) {
        this.background = background;
        update();
    }

    private void update() {
        // The lock is wanted only while both flags are true; clearing either one releases it.
        boolean hold = playing && background;
        try {
            if (hold) {
                if (wakeLock == null) {
                    Context context = AppHolder.getInstance().getContext();
                    if (context == null) {
                        // With no context yet, nothing is acquired; the next setPlaying or
                        // setAtStart tries again.
                        return;
                    }
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName() + ":music");
                    // Not reference counted, so a single release frees the lock however often it
                    // was acquired.
                    wakeLock.setReferenceCounted(false);
                }
                if (!wakeLock.isHeld()) {
                    // Acquired with no timeout; it stays held until update releases it.
                    wakeLock.acquire();
                }
            } else if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            // Failures are only logged; the flags are already set, so the next call tries again.
            Logger.error(TAG, e);
        }
    }
}
