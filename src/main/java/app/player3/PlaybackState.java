/*
 * Holds the current track, readiness, duration and position behind one lock, so threads reading
 * and writing them see consistent values. setMusic starts a new track by clearing the position and
 * marking the state ready.
 */
package app.player3;

import com.prisario.music.entity.Music;

/**
 * 播放状态
 */
public class PlaybackState {
    private Music music;
    private boolean ready;
    private long duration;
    /**
     * -1 means no position recorded for the current track.
     */
    private int position = -1;
    private final byte[] lock = new byte[0];

    public Music getMusic() {
        synchronized (lock) {
            return music;
        }
    }

    public int getPosition() {
        synchronized (lock) {
            return position;
        }
    }

    public boolean isReady() {
        synchronized (lock) {
            return ready;
        }
    }

    /**
     * Skips taking the lock when the position is already -1.
     */
    public void resetPosition() {
        if (position != -1) {
            synchronized (lock) {
                position = -1;
            }
        }
    }

    public void setDuration(long duration) {
        synchronized (lock) {
            this.duration = duration;
        }
    }

    public void setMusic(Music music) {
        synchronized (lock) {
            this.music = music;
            position = -1;
            ready = true;
            // Duration never drops below 1: a null track or a track duration of 0 stores 1.
            duration = Math.max(1, music == null ? 0 : music.getDuration());
        }
    }

    public void setReady(boolean ready) {
        synchronized (lock) {
            this.ready = ready;
        }
    }

    /**
     * Ignored when there is no track or the track id is -1. Values past the track duration, when
     * that is known, are capped. For example, 250000 on a 200000 track stores 200000.
     */
    public void setPosition(int position) {
        synchronized (lock) {
            if (music != null && music.getId() != -1) {
                this.position = music.getDuration() > 0 ? Math.min(position, music.getDuration()) : position;
            }
        }

    }

}
