package app.playback;

import android.media.AudioManager;

/**
 * Starts and pauses the video player for its commands, and answers audio focus changes while it
 * plays: a lasting loss pauses it, a short loss pauses it until the focus comes back, and a
 * prompt that lets others play on softer lowers a music item's volume meanwhile (a video pauses
 * instead, so no speech is missed). With giving way turned off, focus changes are ignored.
 */
public class PlaybackController implements AudioManager.OnAudioFocusChangeListener {
    /**
     * What the controller drives.
     */
    public interface PlaybackControl {
        void play();

        void pause();

        /**
         * Scales the volume, 1 for full.
         */
        void setVolumeLevel(float volume);
    }

    /**
     * A ducked music item plays at 20% of full volume.
     */
    private static final float DUCK_LEVEL = 0.2f;

    private final PlaybackControl control;
    private boolean giveWay = true;
    private boolean playing;
    private boolean playingMusic;
    private boolean resumeOnGain;
    private boolean ducked;

    public PlaybackController(PlaybackControl control) {
        this.control = control;
        // Only one listener is held, so the newest controller receives all focus changes.
        FloatingConfig.getInstance().setFocusListener(this);
    }

    /**
     * Whether playback gives way to other apps that take the sound.
     */
    public void setQueue(boolean giveWay) {
        this.giveWay = giveWay;
    }

    /**
     * Plays a music item; the audio focus is held by then.
     */
    public synchronized void playMusicFloating() {
        start(true);
    }

    /**
     * Plays a video item; the audio focus is held by then.
     */
    public synchronized void playVideoFloating() {
        start(false);
    }

    private void start(boolean music) {
        playingMusic = music;
        playing = true;
        // An explicit play cancels any resume a short loss set up.
        resumeOnGain = false;
        // Starting always undoes ducking, so playback never starts at the lowered level.
        if (ducked) {
            ducked = false;
            control.setVolumeLevel(1f);
        }
        control.play();
    }

    /**
     * Pauses a music item, keeping the audio focus.
     */
    public synchronized void playMusic() {
        // Clearing resumeOnGain keeps a user pause from being undone by a later focus gain.
        playing = false;
        resumeOnGain = false;
        control.pause();
    }

    /**
     * Pauses and gives the audio focus back.
     */
    public synchronized void release() {
        playing = false;
        resumeOnGain = false;
        control.pause();
        FloatingConfig.getInstance().setEnabled(false);
    }

    @Override
    public synchronized void onAudioFocusChange(int focusChange) {
        if (!giveWay) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                // A lasting loss never resumes on its own, even if focus returns.
                resumeOnGain = false;
                if (playing) {
                    playing = false;
                    control.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // When not ducking, this falls through to the short-loss case.
                if (playing && playingMusic) {
                    ducked = true;
                    control.setVolumeLevel(DUCK_LEVEL);
                    break;
                }
                // A video pauses as for any short loss.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (playing) {
                    playing = false;
                    resumeOnGain = true;
                    control.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (ducked) {
                    ducked = false;
                    control.setVolumeLevel(1f);
                }
                // Only playback that a short loss paused restarts; a pause in between clears the
                // flag.
                if (resumeOnGain) {
                    resumeOnGain = false;
                    playing = true;
                    control.play();
                }
                break;
            default:
                break;
        }
    }
}
