/*
 * Process-wide singleton holding an enabled flag that other code can switch off with setEnabled.
 * When onStateChanged receives state 0, the flag becomes true at once, or after 60 seconds if the
 * safe-lock mode preference is 1. Any other state cancels that pending restore, so the flag stays
 * false while that state lasts.
 */
package app.ui;

import android.os.Handler;

import app.storage.VideoPreferences;

public class IdleStateManager {

    private static IdleStateManager instance;
    private boolean enabled = true;

    private Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            enabled = true;
        }
    };
    /**
     * Created without a looper argument, so it binds to the looper of the thread that first calls
     * getInstance, and that thread must have one.
     */
    private Handler handler = new Handler();

    private IdleStateManager() {}

    public static IdleStateManager getInstance() {
        synchronized (IdleStateManager.class) {
            if (instance == null) {
                instance = new IdleStateManager();
            }
            return instance;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onStateChanged(int state) {
        if (state == 0) {
            if (VideoPreferences.getInstance().getSafeLockMode() == 1) {
                handler.postDelayed(resumeTask, 60000L);
            } else {
                enabled = true;
            }
        } else {
            handler.removeCallbacks(resumeTask);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
