package foldersort;

import com.prisario.music.entity.MusicSet;

import app.sort.SortComparator;

import java.io.File;

/**
 * Orders folder sets (-6, whose name is the folder path) by the folder's modification time,
 * newest first; equal times fall back to folder name.
 */
public class DateOrder extends SortComparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        MusicSet left = (MusicSet) lhs;
        MusicSet right = (MusicSet) rhs;
        // The arguments are swapped so the newer folder comes first.
        int result = compareLong(lastModified(right), lastModified(left));
        if (result == 0) {
            result = NameOrder.compareNames(left, right);
        }
        return reverse ? -result : result;
    }

    /**
     * 0 when the set has no name or the folder does not exist.
     */
    private static long lastModified(MusicSet set) {
        // File.lastModified gives 0 for a missing folder, so it ties with unnamed sets and sorts
        // as oldest.
        return set.getName() == null ? 0L : new File(set.getName()).lastModified();
    }
}
