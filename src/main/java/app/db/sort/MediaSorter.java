package app.db.sort;

import app.sort.SortComparator;
import app.sort2.CountComparator;
import app.sort2.ModifiedTimeComparator;
import app.sort2.TitleComparator;

import settings.SettingsManager;

import java.util.List;

/**
 * Sorts the video folders (MediaSets) in place by the folder sort setting: by name, by date
 * modified or by number of videos, with its reverse setting.
 */
public class MediaSorter {
    private static final MediaSorter instance = new MediaSorter();

    private MediaSorter() {
    }

    public static MediaSorter getInstance() {
        return instance;
    }

    /**
     * A null list is left alone.
     */
    public void sort(List sets) {
        if (sets == null) {
            return;
        }
        // Any unknown or null mode falls through to sorting by title.
        String mode = SettingsManager.getInstance().getFolderSortMode();
        SortComparator comparator;
        if ("video_folder_date".equals(mode)) {
            comparator = new ModifiedTimeComparator();
        } else if ("video_folder_amount".equals(mode)) {
            comparator = new CountComparator();
        } else {
            comparator = new TitleComparator();
        }
        // Reverse must be set before sortList, which does the sorting.
        comparator.setReverse(SettingsManager.getInstance().isFolderSortReverse());
        comparator.sortList(sets);
    }
}
