package focus;

import android.media.AudioManager;

import androidx.media.AudioAttributesCompat;

import app.player4.AudioController;
import app.player4.SimultaneousPlayManager;

/**
 * Audio focus of the music player. Playback asks for focus before it starts; losing focus to
 * another app pauses it, and a pause for a short loss (a call, a navigation prompt) is undone when
 * focus comes back.
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private static volatile AudioFocusManager instance;

    private final FocusRequester focusRequester = new FocusRequester(AudioAttributesCompat.CONTENT_TYPE_MUSIC, this);
    private boolean focused;
    private boolean focusLost;
    private boolean resumeOnGain;

    private AudioFocusManager() {
    }

    /**
     * Double-checked locking; the volatile field lets other threads see a fully built instance.
     */
    public static AudioFocusManager getInstance() {
        if (instance == null) {
            synchronized (AudioFocusManager.class) {
                if (instance == null) {
                    instance = new AudioFocusManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asks for lasting focus for music; true when it is held, or not needed.
     */
    public synchronized boolean requestFocus() {
        // With simultaneous play on the player plays without the focus.
        if ((focused && !focusLost) || SimultaneousPlayManager.getInstance().isEnabled()) {
            return true;
        }
        // Reached only while focus is not held or was lost; a granted request clears any pending
        // resume.
        focused = focusRequester.request();
        if (focused) {
            focusLost = false;
            resumeOnGain = false;
        }
        return focused;
    }

    /**
     * Gives focus back; a pending resume is dropped.
     */
    public synchronized void abandonFocus() {
        // Cleared even when no focus is held, so a later gain does not restart playback.
        resumeOnGain = false;
        if (!focused) {
            return;
        }
        focused = false;
        focusRequester.abandon();
    }

    /**
     * True while another app holds the focus this player lost.
     */
    public boolean isAudioFocusLost() {
        return focusLost;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                synchronized (this) {
                    focused = true;
                    focusLost = false;
                }
                // Set only when a transient loss paused playing audio; a gain after a lasting loss
                // resumes nothing.
                if (resumeOnGain) {
                    resumeOnGain = false;
                    AudioController.getInstance().play();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // focused stays true: a transient loss is expected to end with a gain without
                // asking again.
                focusLost = true;
                if (AudioController.getInstance().isPlaying()) {
                    AudioController.getInstance().pause();
                    // pause() runs through the controller, which leaves this flag alone.
                    resumeOnGain = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                synchronized (this) {
                    // A lasting loss: focus must be asked for again, and nothing resumes on gain.
                    focused = false;
                    focusLost = true;
                    resumeOnGain = false;
                }
                if (AudioController.getInstance().isPlaying()) {
                    AudioController.getInstance().pause();
                }
                break;
            default:
                // A loss that allows ducking: the system lowers the volume itself.
                break;
        }
    }
}
