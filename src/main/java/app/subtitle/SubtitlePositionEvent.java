package app.subtitle;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Bus event carrying an item whose subtitle data changed, so lists can copy it into their own
 * copies of that item.
 */
public class SubtitlePositionEvent {

    /**
     * Held as given, not copied; receivers copy its subtitle data into their own items.
     */
    private final MediaItem mediaItem;

    public SubtitlePositionEvent(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
