package event;

import com.prisario.music.entity.Music;

/**
 * Event sent through AudioController when data of one song changes in place, such as its lyric
 * offset or its duration.
 */
public class MusicChangedEvent {

    private final Music music;

    /**
     * Holds the reference given; nothing here copies the song.
     */
    public MusicChangedEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
