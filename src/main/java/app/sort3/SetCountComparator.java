/*
 * Orders music sets by descending music count; a set with id 1, or a tie in count, is settled by
 * the id comparison this class extends, and reverse flips the count order.
 */
package app.sort3;

import com.prisario.music.entity.MusicSet;

/**
 *
 * 音乐集按数目排序
 *
 */
public class SetCountComparator extends SetIdComparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareSets((MusicSet) lhs, (MusicSet) rhs);
    }

    @Override
    public int compareSets(MusicSet lhs, MusicSet rhs) {
        if (lhs.getId() == 1 || rhs.getId() == 1) {
            return super.compareSets(lhs, rhs);
        }
        // Subtracting lhs from rhs puts larger counts first: lhs count 3 and rhs count 8 give 5,
        // so lhs sorts after rhs.
        int result = rhs.getMusicCount() - lhs.getMusicCount();
        if (result == 0) {
            return super.compareSets(lhs, rhs);
        }
        return reverse ? -result : result;
    }
}
