package playerevent;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Bus event posted by VideoController when an item fails to play and no automatic advance
 * follows.
 */
public class PlayErrorEvent {

    private final MediaItem item;

    /**
     * Holds the item that failed; it is stored as given.
     */
    public PlayErrorEvent(MediaItem item) {
        this.item = item;
    }
}
