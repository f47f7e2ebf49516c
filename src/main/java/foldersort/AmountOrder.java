package foldersort;

import com.prisario.music.entity.MusicSet;

import app.sort.SortComparator;

/**
 * Orders folder sets by song count, larger first; equal counts fall back to folder name.
 */
public class AmountOrder extends SortComparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        MusicSet left = (MusicSet) lhs;
        MusicSet right = (MusicSet) rhs;
        // The arguments are swapped so the larger count comes first; Integer.compare cannot
        // overflow the way subtraction can.
        int result = Integer.compare(right.getMusicCount(), left.getMusicCount());
        if (result == 0) {
            result = NameOrder.compareNames(left, right);
        }
        // reverse flips the count and the name tie-break together.
        return reverse ? -result : result;
    }
}
