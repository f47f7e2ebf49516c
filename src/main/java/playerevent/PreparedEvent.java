package playerevent;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Bus event posted by VideoController when an item starts preparing (buffering is true) and again
 * when it is ready to play (buffering is false).
 */
public class PreparedEvent {

    private final MediaItem item;
    private final boolean buffering;

    private PreparedEvent(MediaItem item, boolean buffering) {
        this.item = item;
        this.buffering = buffering;
    }

    public static PreparedEvent create(MediaItem item, boolean buffering) {
        return new PreparedEvent(item, buffering);
    }

    public MediaItem getItem() {
        return item;
    }

    /**
     * true at the start of preparation, false once the item is ready; both events carry the same
     * item.
     */
    public boolean isBuffering() {
        return buffering;
    }
}
