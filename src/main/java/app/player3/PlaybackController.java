/*
 * Operations a playback engine exposes: preparing a Music now or deferred, play and pause,
 * seeking, speed and pitch, volume rules and state queries. ExoPlayerCore implements it and
 * reports through PlaybackCallback.
 */
package app.player3;

import com.prisario.music.entity.Music;

import util.MusicAction;

public interface PlaybackController {
    float getSpeed();

    void seekTo(int progress);

    void applyVolumeRule(MusicAction exceptReplayGain);

    void setPlayOnPrepare(boolean playOnPrepared);

    void setCallback(PlaybackCallback callback);

    void prepare(Music music, boolean prepareDelay);

    boolean isPlayOnPrepare();

    int getDuration();

    int getPosition();

    boolean isPlaying();

    boolean play();

    void release();

    boolean pause();

    void setSpeedAndPitch(float speed, float pitch);

    float getPitch();

    int getState();
}
