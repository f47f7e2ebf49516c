/*
 * Base of the set comparators: a set with id 1 is placed ahead of the other, whatever reverse is,
 * and the remaining sets are ordered by ascending order value.
 */
package app.sort3;

import app.sort.SortComparator;

import com.prisario.music.entity.MusicSet;

/**
 *
 * 类型为 1 的音乐集排在最前，其余按排序值比较
 *
 */
public class SetOrderComparator extends SortComparator {


    @Override
    public int compare(Object lhs, Object rhs) {
        return compareSets((MusicSet) lhs, (MusicSet) rhs);
    }

    public int compareSets(MusicSet lhs, MusicSet rhs) {
        if (lhs.getId() == 1) {
            return -1;
        }
        if (rhs.getId() == 1) {
            return 1;
        }
        // Subtraction gives ascending order: lhs order 2 and rhs order 5 give -3, so lhs comes
        // first.
        int result = lhs.getOrder() - rhs.getOrder();
        return reverse ? -result : result;
    }

}
