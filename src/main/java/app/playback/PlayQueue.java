/*
 * Keeps an ordered list of items and a cursor marking the current entry, and moves that cursor
 * with a PlayMode that picks next and previous positions. Each changing method returns a
 * QueueResult: dataChanged means the current entry changed or must be reloaded, and queueChanged
 * means the list contents changed. Callers act on these flags. A counter of pending skips, while
 * positive, makes next step one position forward instead of asking the mode. The cursor can be
 * left out of range by setCursor, replaceAllAt or a removal, and current and getCursor pull it
 * back to 0 before reading.
 */
package app.playback;

import android.util.Log;

import util.ListUtils;
import util.Logger;
import util.ObjectUtils;

import playmode.PlayMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayQueue {

    /**
     * Outcome of a queue call. NONE has succeed false and both flags false. of() always sets
     * succeed true, so a no-op such as adding an empty list still counts as succeeded.
     */
    public static class QueueResult {
        public static final QueueResult NONE = new QueueResult();

        public static QueueResult of(boolean dataChanged, boolean queueChanged) {
            QueueResult r = new QueueResult();
            r.succeed = true;
            r.dataChanged = dataChanged;
            r.queueChanged = queueChanged;
            return r;
        }

        private boolean succeed;
        private boolean dataChanged;
        private boolean queueChanged;

        public boolean isDataChanged() {
            return dataChanged;
        }

        public boolean isQueueChanged() {
            return queueChanged;
        }

        public boolean isSucceed() {
            return succeed;
        }

        @Override
        public String toString() {
            return "QueueResult{" +
                    "succeed=" + succeed +
                    ", dataChanged=" + dataChanged +
                    ", queueChanged=" + queueChanged +
                    '}';
        }
    }

    // Pending skips that advance sequentially instead of following the play mode.
    private static class SkipCounter {
        /**
         * hasSkips treats any count at or below zero as no skips, so a decrement past zero does
         * not change what next does.
         */
        private final AtomicInteger count = new AtomicInteger(0);

        public void decrement() {
            count.decrementAndGet();
        }

        public boolean hasSkips() {
            return count.get() > 0;
        }

        public void resetSkips() {
            count.set(0);
        }
    }


    /**
     * getItems returns this list itself, so a caller that edits it bypasses the cursor
     * bookkeeping.
     */
    private final List items = new ArrayList<>();
    /**
     * Index of the current item. It can be out of range until clampCursor runs.
     */
    private int cursor;
    private PlayMode mode;
    private final SkipCounter skips;

    public PlayQueue(PlayMode mode) {
        this.mode = mode;
        this.skips = new SkipCounter();
    }

    /**
     * Any out-of-range value snaps to 0, not to the last index. For example, after removing the
     * last item while it was current, the next read starts from the first item.
     */
    private void clampCursor() {
        if (cursor < 0 || cursor >= items.size()) {
            cursor = 0;
        }
    }

    /**
     * Shared by clear and replaceAll: it zeroes the skips and the cursor, empties the list and
     * calls resetOrder on the mode.
     */
    private void reset() {
        skips.resetSkips();
        items.clear();
        cursor = 0;
        mode.resetOrder();
    }

    /**
     * Null or empty input returns a succeeded result with both flags false. With switchToNew the
     * cursor jumps to the first appended item: appending 3 items to a queue of 5 puts the cursor
     * at 5.
     */
    public QueueResult addItems(List newItems, boolean switchToNew) {
        if (newItems == null || newItems.isEmpty()) {
            return QueueResult.of(false, false);
        }
        if (switchToNew) {
            int index = getSize();
            items.addAll(newItems);
            cursor = index;
            return QueueResult.of(true, true);
        } else {
            // Without switching, the current item changes only when the queue was empty, because
            // cursor 0 then points at the first new item.
            boolean wasEmpty = items.isEmpty();
            items.addAll(newItems);
            return QueueResult.of(wasEmpty, true);
        }
    }

    /**
     * A dropped current item gives indexOf -1, which max turns into 0. dataChanged follows the
     * index, not the item: with A,B,C, cursor 2, and keep [A,C], C moves to index 1, so
     * dataChanged is set although C is still current.
     */
    public QueueResult retainItems(List keep) {
        if (keep == null) return QueueResult.NONE;
        Object current = current();
        // retainAll is true only if something was removed. Otherwise neither flag is set.
        if (items.retainAll(keep)) {
            int newIndex = Math.max(0, items.indexOf(current));
            if (cursor != newIndex) {
                cursor = newIndex;
                return QueueResult.of(true, true);
            }
            return QueueResult.of(false, true);
        }
        return QueueResult.of(false, false);
    }

    public QueueResult clear() {
        if (items.isEmpty()) return QueueResult.NONE;
        reset();
        return QueueResult.of(true, true);
    }

    public PlayMode getMode() {
        return mode;
    }

    /**
     * Returns null on an empty queue. Otherwise it clamps first, so a stale cursor reads item 0.
     */
    public Object current() {
        if (items.isEmpty()) return null;
        clampCursor();
        return items.get(cursor);
    }

    public int getCursor() {
        if (items.isEmpty()) return 0;
        clampCursor();
        return cursor;
    }

    public List getItems() {
        return items;
    }

    public int getSize() {
        return items.size();
    }

    /**
     * auto marks a playback-driven advance that uses mode.getNextIndex. A user skip (auto false)
     * uses getSequentialNextIndex instead. Either may answer -1 for no next position.
     */
    public QueueResult next(boolean auto) {
        if (Logger.enabled) {
            Log.e("AudioPlayerQueue", "moveToNext oldCursor->" + cursor);
            Log.e("AudioPlayerQueue", "moveToNext useMode->" + auto);
        }
        if (items.isEmpty()) return QueueResult.NONE;
        int nextIndex;
        // Pending skips move one step forward and wrap around; for example, with 4 items, cursor 3
        // goes to 0. A pending skip is ignored on an auto advance only when the mode style is repeat one.
        if (skips.hasSkips() && (!auto || mode.getStyle() != PlayMode.STYLE_REPEAT_ONE)) {
            nextIndex = (cursor + 1) % items.size();
            skips.decrement();
        } else if (!auto) {
            nextIndex = mode.getSequentialNextIndex(cursor, items.size());
        } else {
            nextIndex = mode.getNextIndex(cursor, items.size());

        }
        // success is taken before the shuffle fallback. A wrap to the first shuffled position
        // therefore still moves the cursor but returns NONE.
        boolean success = nextIndex != -1;
        // When shuffling has run out, start over from the first shuffled position.
        if (!success && mode.isShuffle()) {
            int[] order = mode.getShuffleOrder();
            if (order.length > 0) nextIndex = order[0];
        }
        if (nextIndex != -1) cursor = nextIndex;
        clampCursor();
        if (Logger.enabled) {
            Log.e("AudioPlayerQueue", "moveToNext newCursor->" + cursor);
        }
        // The list never changes here, so a successful move reports only dataChanged.
        return success ? QueueResult.of(true, false) : QueueResult.NONE;
    }

    /**
     * Without shuffle it steps back one and wraps from 0 to the last index: with 4 items, cursor 0
     * becomes 3. With shuffle the mode chooses, and clampCursor catches an out-of-range answer. A
     * non-empty queue always reports dataChanged.
     */
    public QueueResult previous() {
        if (items.isEmpty()) return QueueResult.NONE;
        skips.resetSkips();
        if (!mode.isShuffle()) {
            if (--cursor < 0) cursor = items.size() - 1;
        } else {
            cursor = mode.getPreviousIndex(cursor, items.size());
        }
        clampCursor();
        return QueueResult.of(true, false);
    }

    /**
     * Removing before the cursor shifts it down so the same item stays current (cursor 2, remove
     * 0, cursor 1). Removing at the cursor leaves it on the following item, or past the end where
     * the next read clamps it to 0, and reports dataChanged.
     */
    public QueueResult removeAt(int position) {
        if (position < 0 || position >= count()) {
            return QueueResult.NONE;
        }
        skips.resetSkips();
        items.remove(position);
        if (position < cursor) {
            cursor--;
        } else if (position == cursor) {
            return QueueResult.of(true, true);
        }
        return QueueResult.of(false, true);
    }

    /**
     * Removes every equal occurrence, not just the first. idx counts positions in the current
     * list, so entries that have already been removed are not counted.
     */
    public QueueResult removeItem(Object item) {
        if (item == null || items.isEmpty()) return QueueResult.NONE;
        skips.resetSkips();
        boolean modified = false, cursorAffected = false;
        int idx = 0;
        Iterator it = items.iterator();
        while (it.hasNext()) {
            // equals is called on each list entry, so entries must be non-null.
            if (it.next().equals(item)) {
                it.remove();
                modified = true;
                // cursorAffected is set for any match at or before the cursor, even one that
                // leaves the same item current. With A,B,A,C, cursor 3, and removing A, the cursor
                // goes 3 to 2 to 1 and still points at C.
                if (idx <= cursor) {
                    cursorAffected = true;
                    if (idx != cursor) cursor--;
                    clampCursor();
                }
                continue;
            }
            idx++;
        }
        return QueueResult.of(cursorAffected, modified);
    }

    /**
     * Calls removeItem once per entry, so each entry rescans the list and clears skips. The flags
     * are ORed across calls. toRemove must be non-null for the loop.
     */
    public QueueResult removeItems(List toRemove) {
        boolean modified = false, cursorAffected = false;
        for (Object record : toRemove) {
            QueueResult result = removeItem(record);
            if (result.isDataChanged()) {
                cursorAffected = true;
            }
            if (result.isQueueChanged()) {
                modified = true;
            }
        }
        return QueueResult.of(cursorAffected, modified);
    }

    public void setMode(PlayMode mode) {
        this.mode = mode;
    }

    /**
     * The index is not range-checked. It is stored as given and only clamped on the next current
     * or getCursor. dataChanged is reported even when the index is unchanged.
     */
    public QueueResult setCursor(int index) {
        skips.resetSkips();
        mode.resetOrder();
        cursor = index;
        return QueueResult.of(true, false);
    }

    public QueueResult replaceAll(List newItems) {
        // Compared before reset empties the list. A null or empty newItems leaves the queue empty,
        // and dataChanged is reported either way.
        boolean wasModified = !ListUtils.isSameList(items, newItems);
        reset();
        addItems(newItems, false);
        return QueueResult.of(true, wasModified);
    }

    public QueueResult replaceAllAt(List newItems, int newCursor) {
        QueueResult result = replaceAll(newItems);
        // Set after replaceAll because reset has just zeroed the cursor. Like setCursor, it is not
        // range-checked.
        cursor = newCursor;
        return result;
    }

    public int count() {
        return items.size();
    }

    public QueueResult swapItems(int idx1, int idx2) {
        if (idx1 == idx2 || ListUtils.isInvalidIndex(items, idx1) || ListUtils.isInvalidIndex(items, idx2)) {
            return QueueResult.NONE;
        }
        Collections.swap(items, idx1, idx2);
        skips.resetSkips();
        // The cursor follows the item it pointed at, so the current item is unchanged and neither
        // flag is set, though the order did change.
        if (cursor == idx1) {
            cursor = idx2;
        } else if (cursor == idx2) {
            cursor = idx1;
        }
        return QueueResult.of(false, false);
    }

    /**
     * No list entry is replaced here. Each matching entry is handed to action together with
     * predicate, and the action may change the entry in place. Indices are collected before any
     * action runs.
     */
    public QueueResult replaceMatching(Object predicate, PairAction action) {
        if (predicate == null || items.isEmpty()) return QueueResult.NONE;
        List<Integer> matchingIndices = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (predicate.equals(items.get(i))) {
                matchingIndices.add(i);
            }
        }
        clampCursor();
        boolean cursorAffected = matchingIndices.contains(cursor);
        boolean modified = !matchingIndices.isEmpty();
        for (Integer idx : matchingIndices) {
            action.accept(items.get(idx), predicate);
        }
        return QueueResult.of(cursorAffected, modified);
    }

    /**
     * action runs once per matching (item, predicate) pair, so an item equal to two predicates is
     * handed over twice. queueChanged is always false, and dataChanged is set only when the
     * current item is among the predicates.
     */
    public QueueResult replaceMatchingAny(List predicates, PairAction action) {
        if (predicates == null || predicates.isEmpty() || items.isEmpty()) {
            return QueueResult.NONE;
        }
        Object currentItem = current();
        boolean cursorAffected = currentItem != null && predicates.contains(currentItem);
        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < predicates.size(); j++) {
                if (ObjectUtils.equals(predicates.get(j), items.get(i))) {
                    action.accept(items.get(i), predicates.get(j));
                }
            }
        }
        return QueueResult.of(cursorAffected, false);
    }

    /**
     * The first argument is the queue entry and the second is the predicate it matched.
     */
    public interface PairAction<T, U> {
        void accept(T t, U u);
    }
}
