/*
 * Orders music sets by descending id, and falls back to the order-value comparison when either set
 * has id 1 or when both ids are equal.
 */
package app.sort3;

import com.prisario.music.entity.MusicSet;

/**
 *
 * 音乐集按编号排序
 *
 */
public class SetIdComparator extends SetOrderComparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareSets((MusicSet) lhs, (MusicSet) rhs);
    }

    @Override
    public int compareSets(MusicSet lhs, MusicSet rhs) {
        if (lhs.getId() == 1 || rhs.getId() == 1) {
            return super.compareSets(lhs, rhs);
        }
        // The arguments are swapped so that the larger id sorts first.
        int result = compareLong(rhs.getId(), lhs.getId());
        if (result == 0) {
            return super.compareSets(lhs, rhs);
        }
        return reverse ? -result : result;
    }
}
