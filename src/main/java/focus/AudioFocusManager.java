package focus;

import android.content.Context;
import android.media.AudioManager;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import app.player4.AudioController;
import app.player4.SimultaneousPlayManager;

import util.AppHolder;

/**
 * Audio focus of the music player. Playback asks for focus before it starts; losing focus to
 * another app pauses it, and a pause for a short loss (a call, a navigation prompt) is undone when
 * focus comes back.
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private static volatile AudioFocusManager instance;

    private AudioFocusRequestCompat request;
    private boolean focused;
    private boolean focusLost;
    private boolean resumeOnGain;

    private AudioFocusManager() {
    }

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

    private AudioManager getAudioManager() {
        Context context = AppHolder.getInstance().getContext();
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Asks for lasting focus for music; true when it is held, or not needed.
     */
    public synchronized boolean requestFocus() {
        // With simultaneous play on the player plays without the focus.
        if (focused || SimultaneousPlayManager.getInstance().isEnabled()) {
            return true;
        }
        AudioManager audioManager = getAudioManager();
        if (audioManager == null) {
            return false;
        }
        if (request == null) {
            request = new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributesCompat.Builder()
                            .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                            .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                            .build())
                    .setOnAudioFocusChangeListener(this)
                    .build();
        }
        focused = AudioManagerCompat.requestAudioFocus(audioManager, request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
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
        resumeOnGain = false;
        if (!focused) {
            return;
        }
        focused = false;
        AudioManager audioManager = getAudioManager();
        if (audioManager != null && request != null) {
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, request);
        }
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
                if (resumeOnGain) {
                    resumeOnGain = false;
                    AudioController.getInstance().play();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                focusLost = true;
                if (AudioController.getInstance().isPlaying()) {
                    AudioController.getInstance().pause();
                    // pause() runs through the controller, which leaves this flag alone.
                    resumeOnGain = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                synchronized (this) {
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
