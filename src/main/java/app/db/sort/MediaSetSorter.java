package app.db.sort;

import com.prisario.mediaplayer.entity.MediaItem;

import settings.SettingsManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts the videos of one set in place. The last played (-2) and most played (-11) sets keep the
 * order they were read in; any other set follows the video sort setting: by name A to Z, or by
 * size, duration or modified date, largest or newest first; the reverse setting turns the order
 * round.
 */
public class MediaSetSorter {
    /**
     * Set id of the list being sorted; -2 and -11 make sort() return without touching the list.
     */
    private final int setId;

    private MediaSetSorter(int setId) {
        this.setId = setId;
    }

    public static MediaSetSorter of(int setId) {
        return new MediaSetSorter(setId);
    }

    /**
     * A null list is left alone.
     */
    public void sort(List items) {
        // The last played and most played sets keep their read order, so their lists are never
        // reordered.
        if (items == null || setId == -2 || setId == -11) {
            return;
        }
        Comparator<MediaItem> comparator = comparatorFor(SettingsManager.getInstance().getVideoSortMode());
        if (SettingsManager.getInstance().isVideoSortReverse()) {
            // Reversing the whole comparator also moves videos without a title to the front when
            // sorting by name.
            comparator = Collections.reverseOrder(comparator);
        }
        // The list must hold only MediaItem objects, or the cast fails during the sort.
        // Collections.sort is stable, so equal keys keep their read order.
        Collections.sort((List<MediaItem>) items, comparator);
    }

    private static Comparator<MediaItem> comparatorFor(String mode) {
        if ("video_size".equals(mode)) {
            // Long.compare is used instead of subtraction, which could overflow for large sizes.
            return (lhs, rhs) -> Long.compare(rhs.getSize(), lhs.getSize());
        } else if ("video_duration".equals(mode)) {
            return (lhs, rhs) -> Integer.compare(rhs.getDuration(), lhs.getDuration());
        } else if ("video_name".equals(mode)) {
            return (lhs, rhs) -> compareNames(lhs.getTitle(), rhs.getTitle());
        }
        // Any other mode, including null, sorts by modified date, newest first.
        return (lhs, rhs) -> Long.compare(rhs.getDateModified(), lhs.getDateModified());
    }

    /**
     * Ignores case; a missing name sorts last.
     */
    private static int compareNames(String lhs, String rhs) {
        if (lhs == null) {
            return rhs == null ? 0 : 1;
        }
        if (rhs == null) {
            return -1;
        }
        return lhs.compareToIgnoreCase(rhs);
    }
}
