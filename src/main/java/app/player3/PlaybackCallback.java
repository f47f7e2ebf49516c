/*
 * Receives error, ready, prepared and track-change events from a playback engine such as
 * ExoPlayerCore.
 */
package app.player3;

import com.prisario.music.entity.Music;

public interface PlaybackCallback {

    void onError(Music music, int errorType);

    void onReady();

    void onPrepared(Music music, int duration);

    void onMusicChanged(Music music);
}
