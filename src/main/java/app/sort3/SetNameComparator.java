/*
 * Orders music sets by name, and falls back to the order-value comparison when either set has id 1
 * or when the names are equal.
 */
package app.sort3;

import com.prisario.music.entity.MusicSet;

/**
 *
 * 音乐集按名称排序
 *
 */
public class SetNameComparator extends SetOrderComparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareSets((MusicSet) lhs, (MusicSet) rhs);
    }

    @Override
    public int compareSets(MusicSet lhs, MusicSet rhs) {
        if (lhs.getId() == 1 || rhs.getId() == 1) {
            return super.compareSets(lhs, rhs);
        }
        // String.compareTo is case-sensitive, so for ASCII names uppercase letters sort before
        // lowercase ones.
        int result = lhs.getName().compareTo(rhs.getName());
        if (result == 0) {
            return super.compareSets(lhs, rhs);
        }
        return reverse ? -result : result;
    }
}
