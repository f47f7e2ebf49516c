package subtitleevent;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.LoadedSubtitle;

/**
 * Bus event posted when loading the subtitle of a media item ends: the item and the subtitle
 * loaded (null when the item has none or it could not be read).
 */
public class SubtitleLoadEvent {

    private final MediaItem mediaItem;
    private final LoadedSubtitle subtitle;

    public SubtitleLoadEvent(MediaItem mediaItem, LoadedSubtitle subtitle) {
        this.mediaItem = mediaItem;
        this.subtitle = subtitle;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * Null when nothing was found or decoded; the event is posted anyway, with the item it belongs
     * to.
     */
    public LoadedSubtitle getSubtitle() {
        return subtitle;
    }
}
