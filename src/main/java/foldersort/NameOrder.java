package foldersort;

import com.prisario.music.entity.MusicSet;

import app.sort.SortComparator;

import java.io.File;

/**
 * Orders folder sets (-6, whose name is the folder path) by folder name, ignoring case.
 */
public class NameOrder extends SortComparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        int result = compareNames((MusicSet) lhs, (MusicSet) rhs);
        return reverse ? -result : result;
    }

    /**
     * Compares the last path segments; a set without a name sorts after the named ones.
     */
    static int compareNames(MusicSet lhs, MusicSet rhs) {
        // Unnamed sets go last; reverse in compare negates this too, which moves them first.
        if (lhs.getName() == null) {
            return rhs.getName() == null ? 0 : 1;
        }
        if (rhs.getName() == null) {
            return -1;
        }
        // Only the last segments are compared, so "/a/Music" and "/b/music" tie at 0.
        return new File(lhs.getName()).getName().compareToIgnoreCase(new File(rhs.getName()).getName());
    }
}
