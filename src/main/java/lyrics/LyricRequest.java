package lyrics;

import com.prisario.music.entity.Music;

import java.util.Objects;

/**
 * A request for the lyrics of one song. Two requests are equal when they are for the same song
 * (same id and path).
 */
public class LyricRequest {
    private final Music music;

    public LyricRequest(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    public String getTitle() {
        return music.getTitle();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LyricRequest)) {
            return false;
        }
        Music other = ((LyricRequest) o).music;
        // Lyric path and title are not compared, which is why LyricStateController tracks the
        // lyric path on its own. The music must not be null.
        return music.getId() == other.getId() && Objects.equals(music.getPath(), other.getPath());
    }

    @Override
    public int hashCode() {
        // Uses only id and path, matching equals.
        return music.getId() * 31 + (music.getPath() == null ? 0 : music.getPath().hashCode());
    }
}
