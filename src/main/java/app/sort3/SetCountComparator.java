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
        if (lhs.getType() == 1 || rhs.getType() == 1) {
            return super.compareSets(lhs, rhs);
        }
        // Larger counts sort first; subtraction can overflow only for counts beyond half the int
        // range. Equal counts fall back to id order.
        int result = rhs.getCount() - lhs.getCount();
        if (result == 0) {
            return super.compareSets(lhs, rhs);
        }
        return reverse ? -result : result;
    }
}
