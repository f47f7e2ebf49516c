/*
 * Receives play-state, queue, selected-track and position-with-duration updates; CompleteInfo
 * carries each queue change.
 */
package app.player3;

import com.prisario.music.entity.Music;

public interface PlaybackListener {

    void onPlayStateChanged(boolean isPlaying);

    void onQueueChanged(CompleteInfo completeInfo);

    void onMusicSelected(Music music);

    void onProgressChanged(int position, int duration);

}
