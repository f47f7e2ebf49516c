/*
 * Holds the values shared between VideoPlayer and PlayerSource: play state, speed, per-channel
 * volume and its scale, the current item, the video output, the track list and a pending seek
 * target. Every accessor except loadTracks and selectTrack is synchronized on the instance, so
 * values written by one thread are seen by executor tasks on another. Track work is delegated to
 * the MediaList.
 */
package app.player;

import android.media.MediaPlayer;

import com.prisario.mediaplayer.entity.MediaItem;

import app.equalizer.VolumeController;

public class PlayerState {
    private int playState;
    private float speed;
    /**
     * The constructor leaves this at 0, so both channel volumes read as 0 until setVolumeScale
     * runs; VideoPlayer.play sets it to 1.
     */
    private float volumeScale;
    private float leftVolume;
    private float rightVolume;
    private MediaItem mediaItem;
    private VideoOutput display;
    private MediaList trackInfo;
    private boolean ready = false;
    /**
     * -1 means no seek is pending; while it is above 0, VideoPlayer.getPosition reports it instead
     * of the player's position.
     */
    private int seekTarget = -1;

    /**
     * Starting volumes come from VolumeController when its balance is on, otherwise 1.0 for each
     * channel. speed -1 means no speed has been set, and applySpeed ignores any value that is not
     * positive.
     */
    public PlayerState() {
        if (VolumeController.getInstance().isBalanceOn()) {
            leftVolume = VolumeController.getInstance().getLeft();
            rightVolume = VolumeController.getInstance().getRight();
        } else {
            leftVolume = 1.0f;
            rightVolume = 1.0f;
        }
        display = SurfaceOutput.createEmpty();
        playState = 0;
        speed = -1.0f;
        trackInfo = new MediaList();
    }

    public synchronized int getSeekTarget() {
        return seekTarget;
    }


    public synchronized float getSpeed() {
        return speed;
    }

    public synchronized float getLeftVolume() {
        return leftVolume * volumeScale;
    }

    public synchronized float getRightVolume() {
        return rightVolume * volumeScale;
    }

    public synchronized MediaList getTrackInfo() {
        return trackInfo;
    }

    public synchronized MediaItem getMediaItem() {
        return mediaItem;
    }

    public synchronized VideoOutput getDisplay() {
        return display;
    }

    public synchronized int getPlayState() {
        return playState;
    }

    /**
     * Not synchronized; it relies on the MediaList it forwards to.
     */
    public void loadTracks(MediaPlayer.TrackInfo[] trackInfos, int currentTrack) {
        trackInfo.loadTracks(trackInfos, currentTrack);
    }

    public void selectTrack(int targetTrack) {
        trackInfo.selectTrack(targetTrack);
    }


    public synchronized void setVolumes(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    public synchronized void setVolumeScale(float volumeScale) {
        this.volumeScale = volumeScale;
    }

    public synchronized void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public synchronized void setPlayState(int playState) {
        this.playState = playState;
    }

    public synchronized void setSeekTarget(int seekTarget) {
        this.seekTarget = seekTarget;
    }

    public synchronized void setSpeed(float speed) {
        this.speed = speed;
    }

    public synchronized void setDisplay(VideoOutput display) {
        this.display = display;
    }
}
