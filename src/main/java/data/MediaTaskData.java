package data;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.mediaplayer.entity.MediaItem;

import source.NamedFileSource;

/**
 * The data of one file operation on a media item (hide, unhide, move, rename, delete): the item,
 * its current path, and the path it gets, if any.
 */
public class MediaTaskData implements NamedFileSource {
    private final MediaItem item;
    private final String newPath;

    public MediaTaskData(MediaItem item) {
        this(item, null);
    }

    public MediaTaskData(MediaItem item, String newPath) {
        this.item = item;
        this.newPath = newPath;
    }

    /**
     * The Uri is built from the item's media-store id; an item without one has no Uri.
     */
    @Override
    public Uri getUri(int mediaType) {
        long id = item.getMediaStoreId();
        // A non-positive id means the item has no media-store row.
        if (id <= 0) {
            return null;
        }
        // mediaType 0 selects the audio collection; any other value selects video.
        Uri collection = mediaType == 0 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return ContentUris.withAppendedId(collection, id);
    }

    public MediaItem getItem() {
        return item;
    }

    /**
     * The item's path before the operation.
     */
    @Override
    public String getPath() {
        return item.getPath();
    }

    /**
     * The path the operation gives the file, or null for an operation that does not move it.
     */
    @Override
    public String getNewPath() {
        return newPath;
    }
}
