package musicdelete;

import com.prisario.music.entity.Music;

/**
 * The data a music file's DeleteItem carries: the song whose file it is.
 */
public class MusicDeleteData {
    private final Music music;

    public MusicDeleteData(Music music) {
        // The song's path is the file this item deletes.
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
