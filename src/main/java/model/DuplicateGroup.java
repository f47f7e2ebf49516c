package model;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of videos that look like copies of one another (same size and duration).
 */
public class DuplicateGroup {

    private final List<MediaItem> items = new ArrayList<>();

    public void add(MediaItem item) {
        items.add(item);
    }

    public List<MediaItem> getItems() {
        // This is the group's own list, so changes made through it change the group.
        return items;
    }

    public int getCount() {
        return items.size();
    }

    /** Drops the given items (e.g. the ones just deleted) from the group. */
    public void filter(List removed) {
        if (removed != null) {
            // removeAll matches by equals, so every copy of a removed item goes. Null removes
            // nothing.
            items.removeAll(removed);
        }
    }
}
