package directory;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A folder of the music folder tree: its path, its rows (subfolders first, then track files)
 * once loaded, a summary (how many tracks it holds directly and how many rows it has) once
 * described, and the scroll place to come back to.
 */
public class FolderInfo extends DirectoryItem {
    private final String path;
    /**
     * Volatile because loadFolderAsync writes summaries on a background thread while the screen
     * reads them; the list is only ever replaced whole.
     */
    private volatile List<DirectoryItem> items = Collections.emptyList();
    private volatile int musicCount;
    private volatile int itemCount;
    /**
     * setSummary writes this last, so a reader that sees true also sees both counts.
     */
    private volatile boolean loaded;
    private int coverId;
    /**
     * Scroll place is only stored here for the screen to restore.
     */
    private int scrollPosition;
    private int scrollOffset;

    public FolderInfo(FolderInfo parent, String name, String path) {
        super(parent, name);
        this.path = path;
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    /**
     * The folder's path; for the root, the deepest folder holding all the music.
     */
    public String getPath() {
        return path;
    }

    /**
     * The path shown under the name.
     */
    public String getSubtitle() {
        // Null for the root.
        return path;
    }

    public List<DirectoryItem> getItems() {
        return items;
    }

    void setItems(List<DirectoryItem> items) {
        this.items = items;
    }

    /**
     * The tracks of this folder's rows, music among them, in row order: the list a tap on one of
     * them plays. A new list the caller may change.
     */
    public List<Music> getSiblingMusics(Music music) {
        List<Music> musics = new ArrayList<>();
        for (DirectoryItem item : items) {
            if (!item.isFolder()) {
                musics.add(((MusicItem) item).getMusic());
            }
        }
        // A track not among the rows goes last, so the tapped track is always in the list.
        if (music != null && !musics.contains(music)) {
            musics.add(music);
        }
        return musics;
    }

    /**
     * Tracks directly in this folder.
     */
    public int getMusicCount() {
        return musicCount;
    }

    /**
     * Rows of this folder: subfolders and tracks.
     */
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Whether the counts are known.
     */
    public boolean isLoaded() {
        return loaded;
    }

    void setSummary(int musicCount, int itemCount) {
        this.musicCount = musicCount;
        this.itemCount = itemCount;
        this.loaded = true;
    }

    /**
     * The drawable shown for the folder; 0 for the default cover.
     */
    public int getCoverId() {
        return coverId;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }
}
