package service;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import util.AppHolder;

/**
 * The volume keys of the music screens, and the resume prompt they wait to show. A key press
 * steps the music volume at once with the system volume panel shown; while the key is held the
 * volume keeps stepping, first after a pause and then at a steady pace, until the key is released.
 * The press drives the steps itself, so the key repeats the system sends while it is held do not
 * add to them. The dialog-pending flag marks a resume prompt waiting for the next music screen.
 */
public class VolumeKeyController {
    /** How long a key is held before the volume starts stepping on its own. */
    private static final long REPEAT_DELAY = 400;
    /** The pace of the steps while the key stays held. */
    private static final long REPEAT_INTERVAL = 100;

    private static volatile VolumeKeyController instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The runnable reposts itself, so it runs until it is removed. Every path that stops or
     * restarts stepping removes it first.
     */
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            step();
            handler.postDelayed(this, REPEAT_INTERVAL);
        }
    };
    /**
     * Whether a key is held, and which one; used to drop the repeats of the held key.
     */
    private boolean adjusting;
    private boolean raising;
    private boolean dialogPending;

    private VolumeKeyController() {
    }

    public static VolumeKeyController getInstance() {
        // The field is volatile, so a thread that skips the lock sees a fully built instance.
        if (instance == null) {
            synchronized (VolumeKeyController.class) {
                if (instance == null) {
                    instance = new VolumeKeyController();
                }
            }
        }
        return instance;
    }

    /**
     * A volume key went down: raises (up) or lowers the music volume by one step and keeps
     * stepping while the key is held. A repeat of the key already held changes nothing; the other
     * key takes over the direction.
     */
    public void adjustVolume(boolean up) {
        // Repeats of the held key return here, so they add no steps and do not restart the delay.
        if (adjusting && raising == up) {
            return;
        }
        // Removing first keeps a single repeat chain when the direction switches.
        handler.removeCallbacks(repeat);
        adjusting = true;
        raising = up;
        // raising is set before this step, which reads it.
        step();
        // A key held 0.95 s gives 7 steps: one at once, then one each at 400, 500 … 900 ms.
        handler.postDelayed(repeat, REPEAT_DELAY);
    }

    /**
     * The volume key was released: the volume stops stepping.
     */
    public void stopAdjusting() {
        handler.removeCallbacks(repeat);
        adjusting = false;
    }

    private void step() {
        AudioManager audioManager = (AudioManager) AppHolder.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        // With no audio service the step does nothing, but the repeat chain keeps running.
        if (audioManager != null) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    raising ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * True while the resume prompt waits to be shown on the next music screen that resumes.
     */
    public boolean isDialogPending() {
        return dialogPending;
    }

    public void setDialogPending(boolean pending) {
        dialogPending = pending;
    }
}
