/*
 * Finds an item's position in an untyped list by linear search, returning a caller-chosen fallback
 * when nothing matches, and wraps one object in a new one-element list.
 */
package app.playback;

import com.prisario.mediaplayer.entity.MediaItem;

import util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaItemUtils {
    public static int indexOf(List items, MediaItem target) {
        return indexOfOr(items, target, -1);
    }

    /**
     * Compares by ObjectUtils.equals and assumes every entry is a MediaItem.
     */
    public static int indexOfOr(List items, MediaItem target, int fallback) {
        // A null target skips the scan and returns the fallback, so indexOf returns -1 for it.
        if (target != null) {
            for (int i = 0; i < items.size(); i++) {
                if (ObjectUtils.equals((MediaItem) items.get(i), target)) {
                    return i;
                }
            }
        }
        return fallback;
    }

    /**
     * The result is a growable ArrayList, so callers may add to it.
     */
    public static List singletonList(Object item) {
        List holder = new ArrayList<>(1);
        holder.add(item);
        return holder;
    }
}
