package app.playback;

import android.media.AudioManager;

import androidx.media.AudioAttributesCompat;

import focus.FocusRequester;

/**
 * The video player's hold on the device's sound: the music stream's volume, and the audio focus
 * it asks for before playing. Focus changes go to the listener the player's PlaybackController
 * sets.
 */
public class FloatingConfig implements AudioManager.OnAudioFocusChangeListener {
    private static volatile FloatingConfig instance;

    /**
     * Focus changes come back to this object, which passes them on to focusListener.
     */
    private final FocusRequester focusRequester = new FocusRequester(AudioAttributesCompat.CONTENT_TYPE_MOVIE, this);
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private boolean focused;
    private boolean focusLost;

    private FloatingConfig() {
    }

    public static FloatingConfig getInstance() {
        if (instance == null) {
            synchronized (FloatingConfig.class) {
                if (instance == null) {
                    instance = new FloatingConfig();
                }
            }
        }
        return instance;
    }

    private AudioManager getAudioManager() {
        return FocusRequester.getAudioManager();
    }

    /**
     * The music stream's highest volume step; 15 while no context is available.
     */
    public int getMaxVolume() {
        AudioManager audioManager = getAudioManager();
        return audioManager == null ? 15 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getVolume() {
        AudioManager audioManager = getAudioManager();
        return audioManager == null ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Sets the music stream's volume, kept within 0 and the highest step.
     */
    public void setVolume(int volume) {
        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // For example, with a top step of 15, a volume of 20 sets 15 and -3 sets 0; flags 0
            // show no volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(volume, max)), 0);
        }
    }

    public void setFocusListener(AudioManager.OnAudioFocusChangeListener listener) {
        this.focusListener = listener;
    }

    /**
     * Asks for the audio focus to play a video unless it is held already; true when it is held.
     */
    public synchronized boolean isEnabled() {
        // After a short loss focusLost is set, so the focus is asked for again even though focused
        // is still true.
        if (focused && !focusLost) {
            return true;
        }
        // A refused request clears focused.
        focused = focusRequester.request();
        if (focused) {
            focusLost = false;
        }
        return focused;
    }

    /**
     * True asks for the audio focus, false gives it back.
     */
    public synchronized void setEnabled(boolean enabled) {
        if (enabled) {
            isEnabled();
            return;
        }
        if (focused) {
            focused = false;
            focusRequester.abandon();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // State changes under the lock; the listener is called after it is released, so
        // PlaybackController takes its own lock without this one held.
        synchronized (this) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                focused = false;
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                focusLost = true;
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                focused = true;
                focusLost = false;
            }
        }
        // Read once, so a listener swapped in meanwhile is not checked and called as two different
        // objects.
        AudioManager.OnAudioFocusChangeListener listener = focusListener;
        if (listener != null) {
            listener.onAudioFocusChange(focusChange);
        }
    }
}
