/*
 * Holds one media item fixed at construction; instances are made only through create.
 */
package app.wrapper;

import com.prisario.mediaplayer.entity.MediaItem;

public class MediaItemHolder {

    private final MediaItem item;

    private MediaItemHolder(MediaItem item) {
        this.item = item;
    }
    public static MediaItemHolder create(MediaItem item) {
        return new MediaItemHolder(item);
    }
    public MediaItem getItem() {
        return item;
    }
}
