/*
 * Callbacks for playback events (playing state, music, playlist, data, mode, position) and for
 * theme changes.
 */
package app.dialog2;

import com.prisario.music.entity.Music;

import skin.Theme;

public interface PlayerCallback {
    void onPlayingChanged(boolean isPlaying);

    void onMusicChanged(Music music);

    void onPlayListChanged();

    void onDataChanged(Object obj);

    void applyTheme(Theme theme);

    void onPlayModeChanged();

    void onPositionChanged(int position);

}
