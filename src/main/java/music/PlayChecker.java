package music;

import android.app.Activity;

import app.player4.AudioController;

/**
 * Runs a video-playback action from an activity. When asked to, it first pauses the music
 * player, so music and video do not play at the same time.
 */
public final class PlayChecker {

    private PlayChecker() {
    }

    /**
     * Pauses playing music when pauseMusic is set, then runs the action unless the activity is
     * already finishing.
     */
    public static void checkAndRun(Activity activity, boolean pauseMusic, Runnable action) {
        // Only music already playing is paused, and it is not resumed afterwards.
        if (pauseMusic && AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().pause();
        }
        // The music stays paused even when the activity is finishing and the action is skipped.
        if (!activity.isFinishing()) {
            action.run();
        }
    }
}
