package util;

import com.prisario.music.entity.Music;

/**
 * A change made to one track, such as shifting its lyric offset. It reports whether the track
 * actually changed, so callers save and announce only real changes.
 */
public interface MusicModifier {
    /**
     * Return false when the track is unchanged, so it is not saved.
     */
    boolean apply(Music music);
}
