/*
 * Keeps a single media item that cannot be changed after creation; the static create method is the
 * only way to build one.
 */
package app.wrapper;

import com.prisario.mediaplayer.entity.MediaItem;

public class MediaItemWrapper {

    private final MediaItem item;

    private MediaItemWrapper(MediaItem item) {
        this.item = item;
    }
    public static MediaItemWrapper create(MediaItem item) {
        return new MediaItemWrapper(item);
    }
    public MediaItem getItem() {
        return item;
    }
}
