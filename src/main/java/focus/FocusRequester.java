package focus;

import android.content.Context;
import android.media.AudioManager;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import util.AppHolder;

/**
 * One player's request for lasting audio focus for media of a content type: built on first use,
 * asked for and given back through the device's AudioManager. Focus changes go to the listener
 * the player passes in; the player keeps its own state.
 */
public final class FocusRequester {
    private final int contentType;
    private final AudioManager.OnAudioFocusChangeListener listener;
    /**
     * Null until the first request(); after that the same object is reused, so abandon() gives
     * back exactly the request that was made.
     */
    private AudioFocusRequestCompat request;

    /**
     * contentType is one of the AudioAttributesCompat.CONTENT_TYPE_ values.
     */
    public FocusRequester(int contentType, AudioManager.OnAudioFocusChangeListener listener) {
        this.contentType = contentType;
        this.listener = listener;
    }

    /**
     * The device's AudioManager, or null while no context is available.
     */
    public static AudioManager getAudioManager() {
        Context context = AppHolder.getInstance().getContext();
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Asks for the focus; true when it is granted, false when refused or no context is available.
     */
    public boolean request() {
        AudioManager audioManager = getAudioManager();
        if (audioManager == null) {
            return false;
        }
        // Built once and kept, because the system matches an abandon to its request through this
        // object.
        if (request == null) {
            request = new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributesCompat.Builder()
                            .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                            .setContentType(contentType)
                            .build())
                    .setOnAudioFocusChangeListener(listener)
                    .build();
        }
        // Only AUDIOFOCUS_REQUEST_GRANTED counts as success; a failed or delayed answer gives
        // false.
        return AudioManagerCompat.requestAudioFocus(audioManager, request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Gives the focus back, if it was ever asked for.
     */
    public void abandon() {
        AudioManager audioManager = getAudioManager();
        // A null request means focus was never asked for, so there is nothing to give back.
        if (audioManager != null && request != null) {
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, request);
        }
    }
}
