package data;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * The data of one file operation on a media item (hide, unhide, move, rename, delete): the item,
 * its current path, and the path it gets, if any.
 */
public class MediaTaskData {
    private final MediaItem item;
    private final String newPath;

    public MediaTaskData(MediaItem item) {
        this(item, null);
    }

    public MediaTaskData(MediaItem item, String newPath) {
        this.item = item;
        this.newPath = newPath;
    }

    public MediaItem getItem() {
        return item;
    }

    /**
     * The item's path before the operation.
     */
    public String getPath() {
        return item.getPath();
    }

    /**
     * The path the operation gives the file, or null for an operation that does not move it.
     */
    public String getNewPath() {
        return newPath;
    }
}
