package audio;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

import util.AppHolder;
import util.Logger;

/**
 * The music player's audio session. It keeps the session id and opens it to audio effects: an
 * open session is announced with AudioEffect's open-control-session broadcast, so equalizers
 * (the system's or other apps') can attach to it, and a closed one with the close broadcast.
 */
public class AudioSessionManager {
    private static final String TAG = "AudioSessionManager";
    private static volatile AudioSessionManager instance;

    private int sessionId = AudioEffect.ERROR_BAD_VALUE;
    private boolean active;

    private AudioSessionManager() {
    }

    public static AudioSessionManager getInstance() {
        if (instance == null) {
            synchronized (AudioSessionManager.class) {
                if (instance == null) {
                    instance = new AudioSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * The id of the player's session; negative while no player has been built.
     */
    public int getSessionId() {
        return sessionId;
    }

    /**
     * Takes the session of a new player and opens it. An open older session is closed first.
     */
    public synchronized void setAudioSessionId(int sessionId) {
        if (this.sessionId == sessionId && active) {
            return;
        }
        deactivate();
        this.sessionId = sessionId;
        activate();
    }

    /**
     * Opens the session to effects; nothing happens without a session or when it is open.
     */
    public synchronized void activate() {
        if (active || sessionId <= 0) {
            return;
        }
        active = send(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
    }

    /**
     * Closes the session to effects; nothing happens when it is not open.
     */
    public synchronized void deactivate() {
        if (!active) {
            return;
        }
        send(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        active = false;
    }

    /**
     * Closes the session when playback is torn down. The id is kept, since players built later
     * take the same session.
     */
    public void release() {
        deactivate();
    }

    private boolean send(String action) {
        Context context = AppHolder.getInstance().getContext();
        if (context == null) {
            return false;
        }
        try {
            Intent intent = new Intent(action);
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
            intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
            intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
    }
}
