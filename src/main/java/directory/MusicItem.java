package directory;

import com.prisario.music.entity.Music;

import util.FileUtils;

/**
 * A track file in the folder tree, named by its file name.
 */
public class MusicItem extends DirectoryItem {
    private final Music music;

    public MusicItem(FolderInfo parent, Music music) {
        // Rows sort by file name rather than track title; music must not be null.
        super(parent, FileUtils.getFileName(music.getPath()));
        this.music = music;
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    public Music getMusic() {
        return music;
    }
}
