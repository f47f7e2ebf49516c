package playmode;

import app.player4.ItemEquality;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * How a play queue moves on: a loop mode (0 repeats the current item, 1 repeats the whole list,
 * 2 plays the list once in order) and a random mode (0 shuffles, 1 does not). While shuffling it
 * keeps its own play order: the music queue reports its changes so the order follows the items,
 * the video queue asks for indices by list size. One instance belongs to one queue.
 */
public class PlayMode {
    public static final int LOOP_SINGLE = 0;
    public static final int LOOP_ALL = 1;
    public static final int LOOP_NONE = 2;
    public static final int RANDOM_ON = 0;
    public static final int RANDOM_OFF = 1;

    /**
     * Styles as the play-mode button cycles through them: repeat one, repeat all, in order,
     * shuffle.
     */
    public static final int STYLE_REPEAT_ONE = 0;
    public static final int STYLE_REPEAT_ALL = 1;
    public static final int STYLE_IN_ORDER = 2;
    public static final int STYLE_SHUFFLE = 3;
    public static final int STYLE_COUNT = 4;

    private final int randomMode;
    private final int loopMode;
    private final Random random = new Random();
    /**
     * Null until attach; until then, items are matched with equals.
     */
    private ItemEquality equality;
    /** Items in shuffled play order (music queue). */
    private final List shuffled = new ArrayList();
    /** Indices in shuffled play order (video queue); null until first asked. */
    private int[] order;

    private PlayMode(int randomMode, int loopMode) {
        this.randomMode = randomMode;
        this.loopMode = loopMode;
    }

    public static PlayMode of(int randomMode, int loopMode) {
        return new PlayMode(randomMode, loopMode);
    }

    /**
     * The mode of a style; an unknown style gives repeat all.
     */
    public static PlayMode fromStyle(int style) {
        switch (style) {
            case STYLE_REPEAT_ONE:
                return of(RANDOM_OFF, LOOP_SINGLE);
            case STYLE_IN_ORDER:
                return of(RANDOM_OFF, LOOP_NONE);
            case STYLE_SHUFFLE:
                return of(RANDOM_ON, LOOP_ALL);
            default:
                return of(RANDOM_OFF, LOOP_ALL);
        }
    }

    public int getRandomMode() {
        return randomMode;
    }

    public int getLoopMode() {
        return loopMode;
    }

    public boolean isShuffle() {
        return randomMode == RANDOM_ON;
    }

    /**
     * Shuffling counts as the shuffle style whatever the loop mode.
     */
    public int getStyle() {
        if (isShuffle()) {
            return STYLE_SHUFFLE;
        }
        if (loopMode == LOOP_SINGLE) {
            return STYLE_REPEAT_ONE;
        }
        return loopMode == LOOP_NONE ? STYLE_IN_ORDER : STYLE_REPEAT_ALL;
    }

    // ---- music queue: told about every change, keeps the shuffled items ----

    public void attach(ItemEquality equality) {
        this.equality = equality;
    }

    public void onReload(List items, int cursor, Object current) {
        rebuild(items, current);
    }

    public void onReplace(List items, int cursor, Object current) {
        rebuild(items, current);
    }

    /**
     * A pick inside the queue keeps the order; the shuffled round goes on from the picked item.
     */
    public void onCursorMoved(List items, int cursor, Object current) {
        // The order is kept while it still holds every item and the current one. Anything else
        // starts a new round.
        if (isShuffle() && (shuffled.size() != items.size() || indexIn(shuffled, current) < 0)) {
            rebuild(items, current);
        }
    }

    public void onSwapped(List items, int from, int to) {
        // The shuffled order follows the items, not their positions.
    }

    /**
     * Added items play later in this round, each at a random place after the current item.
     */
    public void onAdded(List items, List added, int cursor, Object current) {
        if (!isShuffle()) {
            return;
        }
        for (Object item : added) {
            // If current is not in the order, start is 0 and the item may land anywhere. The bound
            // is at least 1, since start never exceeds the size. For example, with size 5 and
            // current at 1, place is 2 to 5, and 5 appends.
            int start = indexIn(shuffled, current) + 1;
            int place = start + random.nextInt(shuffled.size() - start + 1);
            shuffled.add(place, item);
        }
    }

    /**
     * Inserted items play right after the current one, in the order given.
     */
    public void onInserted(List items, List added, int cursor, Object current) {
        if (!isShuffle()) {
            return;
        }
        // With current missing, place is 0, so the inserted items go to the front.
        int place = indexIn(shuffled, current) + 1;
        shuffled.addAll(place, added);
    }

    public void onRemoved(List items, List removed, int cursor, Object current) {
        if (!isShuffle()) {
            return;
        }
        // Each removed item takes out only its first match.
        for (Object item : removed) {
            int index = indexIn(shuffled, item);
            if (index >= 0) {
                shuffled.remove(index);
            }
        }
        // Duplicates or unknown items leave the order out of step with the list, and then a new
        // round is shuffled.
        if (shuffled.size() != items.size()) {
            rebuild(items, current);
        }
    }

    /**
     * The step after cursor. useMode is false for the user's "next", which always moves on and
     * wraps. With useMode, repeat one stays, and playing in order past the last item returns to
     * the first with moved set: the list has ended.
     */
    public Step next(List items, int cursor, boolean useMode) {
        int size = items.size();
        // An empty list still gives index 0, so callers check the size before using it.
        if (size == 0) {
            return new Step(0, false);
        }
        // Repeat one holds only for automatic moves. The user's "next" skips this check.
        if (useMode && loopMode == LOOP_SINGLE) {
            return new Step(cursor, false);
        }
        boolean ended = useMode && loopMode == LOOP_NONE;
        if (isShuffle()) {
            syncShuffled(items, cursor);
            // syncShuffled guarantees the current item is in the order, so position is at least 1.
            // With equal duplicates in items, indexIn maps back to the first one.
            int position = indexIn(shuffled, items.get(cursor)) + 1;
            // The end of the round wraps to the first item of the same order without reshuffling.
            // moved is set only with useMode and LOOP_NONE.
            if (position >= shuffled.size()) {
                return new Step(indexIn(items, shuffled.get(0)), ended);
            }
            return new Step(indexIn(items, shuffled.get(position)), false);
        }
        // With useMode and LOOP_NONE the wrap to 0 reports moved, which means the list has ended.
        if (cursor + 1 >= size) {
            return new Step(0, ended);
        }
        return new Step(cursor + 1, false);
    }

    /**
     * The step before cursor, wrapping to the last item; never reports moved.
     */
    public Step previous(List items, int cursor) {
        int size = items.size();
        if (size == 0) {
            return new Step(0, false);
        }
        if (isShuffle()) {
            syncShuffled(items, cursor);
            int position = indexIn(shuffled, items.get(cursor)) - 1;
            if (position < 0) {
                position = shuffled.size() - 1;
            }
            return new Step(indexIn(items, shuffled.get(position)), false);
        }
        return new Step(cursor - 1 < 0 ? size - 1 : cursor - 1, false);
    }

    /**
     * The items in the order they will play: the shuffled order while shuffling, else empty.
     */
    public List getShuffleList() {
        // A copy, so callers cannot change the play order.
        return new ArrayList(shuffled);
    }

    private void syncShuffled(List items, int cursor) {
        if (shuffled.size() != items.size() || indexIn(shuffled, items.get(cursor)) < 0) {
            rebuild(items, items.get(cursor));
        }
    }

    /**
     * A new round: the items shuffled, with the current item first.
     */
    private void rebuild(List items, Object current) {
        // Clearing first leaves the order empty in the modes that do not shuffle.
        shuffled.clear();
        if (!isShuffle()) {
            return;
        }
        shuffled.addAll(items);
        Collections.shuffle(shuffled, random);
        int index = indexIn(shuffled, current);
        // Index 0 needs no move. At -1 (current null or absent) the plain shuffle stays as it is.
        if (index > 0) {
            shuffled.add(0, shuffled.remove(index));
        }
    }

    private int indexIn(List list, Object item) {
        // Null never matches, even in a list that holds null.
        if (item == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            Object other = list.get(i);
            if (equality != null ? equality.isEqual(other, item) : item.equals(other)) {
                return i;
            }
        }
        return -1;
    }

    // ---- video queue: asks by index and list size ----

    /**
     * Forgets the shuffled index order; the next request builds a new one.
     */
    public void resetOrder() {
        order = null;
    }

    /**
     * The index the mode plays after current, or -1 when playing in order has reached the end.
     */
    public int getNextIndex(int current, int size) {
        if (size <= 0) {
            return -1;
        }
        // Repeat one returns current before the order is consulted, even when current is out of
        // range.
        if (loopMode == LOOP_SINGLE) {
            return current;
        }
        if (isShuffle()) {
            // The order is rebuilt only when the size changes. A new list of the same size keeps
            // the old order unless resetOrder was called.
            int[] played = ensureOrder(current, size);
            // A current index not in the order gives -1, so position 0 and the first index of the
            // order.
            int position = positionOf(played, current) + 1;
            // At the end of the order, LOOP_NONE gives -1. Otherwise play wraps to the same
            // order's first index.
            if (position >= size) {
                return loopMode == LOOP_NONE ? -1 : played[0];
            }
            return played[position];
        }
        if (current + 1 >= size) {
            return loopMode == LOOP_NONE ? -1 : 0;
        }
        return current + 1;
    }

    /**
     * The next index in list order, wrapping at the end.
     */
    public int getSequentialNextIndex(int current, int size) {
        // For example, current 4 with size 5 gives 0.
        return size <= 0 ? -1 : (current + 1) % size;
    }

    public int getPreviousIndex(int current, int size) {
        if (size <= 0) {
            return -1;
        }
        if (isShuffle()) {
            int[] played = ensureOrder(current, size);
            // A current index that is not found gives -2, which maps to the last position.
            int position = positionOf(played, current) - 1;
            return played[position < 0 ? size - 1 : position];
        }
        return current - 1 < 0 ? size - 1 : current - 1;
    }

    /**
     * The shuffled index order of the last request; empty before any.
     */
    public int[] getShuffleOrder() {
        // A clone, so callers cannot alter the order in use.
        return order == null ? new int[0] : order.clone();
    }

    private int[] ensureOrder(int current, int size) {
        if (order == null || order.length != size) {
            List<Integer> indices = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                indices.add(i);
            }
            Collections.shuffle(indices, random);
            // An out-of-range current leaves the plain shuffle.
            if (current >= 0 && current < size) {
                // Integer.valueOf removes the element equal to current. remove(int) would instead
                // remove by position.
                indices.remove(Integer.valueOf(current));
                indices.add(0, current);
            }
            order = new int[size];
            for (int i = 0; i < size; i++) {
                order[i] = indices.get(i);
            }
        }
        return order;
    }

    private static int positionOf(int[] played, int index) {
        for (int i = 0; i < played.length; i++) {
            if (played[i] == index) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Two modes are equal when their loop and random modes are; the shuffled order is not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlayMode)) {
            return false;
        }
        PlayMode other = (PlayMode) o;
        return randomMode == other.randomMode && loopMode == other.loopMode;
    }

    @Override
    public int hashCode() {
        // Consistent with equals. For example, shuffle with repeat all (0, 1) gives 1, and repeat
        // all (1, 1) gives 32.
        return randomMode * 31 + loopMode;
    }

    @Override
    public String toString() {
        return "PlayMode{random=" + randomMode + ", loop=" + loopMode + '}';
    }

    /**
     * Where a move lands: the index, and whether the list ended on the way (playing in order).
     */
    public static final class Step {
        private final int index;
        private final boolean moved;

        public Step(int index, boolean moved) {
            this.index = index;
            this.moved = moved;
        }

        public int index() {
            return index;
        }

        public boolean moved() {
            return moved;
        }
    }
}
