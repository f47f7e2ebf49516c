/*
 * Keeps an ordered playback queue with a cursor and the item under it, and passes every list
 * change to the current PlayMode through its onReplace, onAdded, onInserted, onRemoved, onSwapped,
 * onCursorMoved and onReload hooks, while next and previous let the mode choose where the cursor
 * goes. Only setCursor writes cursor and current, so current stays in step with the item at the
 * cursor, or is null when the list is empty. Most mutators first insist on the main thread. Each
 * operation returns a QueueResult: dataChanged mostly reports that the current item moved or was
 * touched, and queueChanged that the contents changed.
 */
package app.player4;

import android.util.Log;

import executor.BackgroundExecutor;

import util.ListUtils;
import util.Logger;
import util.ObjectUtils;

import playmode.PlayMode;
import mode.PlayModeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioPlayerQueue {
    /**
     * The live list of entries, and the order that cursor indexes into; getItems hands out this
     * same list.
     */
    private final List items;
    /**
     * Given to each play mode through attach, in the constructor, in shuffle and in setPlayMode.
     */
    private final ItemEquality equality;
    private PlayMode playMode;
    /**
     * Holds items.get(cursor) as of the last setCursor call, or null if the list was empty at that
     * time.
     */
    private Object current;
    private int cursor;

    /**
     * The play mode is loaded before any item exists, so no hook fires until the first mutation.
     */
    public AudioPlayerQueue(ItemEquality equality) {
        this.equality = equality;
        items = new ArrayList<>();
        playMode = PlayModeHelper.load();
        playMode.attach(equality);
    }

    /**
     * Throws IllegalThreadStateException off the main thread, so the methods that call this touch
     * queue state from that one thread only.
     */
    private void checkMainThread() {
        if (!BackgroundExecutor.isMainThread()) {
            throw new IllegalThreadStateException("Cannot run in work thread!");
        }
    }

    /**
     * Clearing before setCursor(0) makes current null, so onReload sees an empty list, cursor 0
     * and no current item.
     */
    private void reload() {
        items.clear();
        setCursor(0);
        playMode.onReload(items,cursor,current);
    }

    /**
     * Callers also pass the unchanged cursor here to re-read current after items were acted on in
     * place.
     */
    private void setCursor(int cursor) {
        // an out-of-range position falls back to the first item
        if (ListUtils.isInvalidIndex(items, cursor)) {
            this.cursor = 0;
            // With an empty list, cursor stays 0 and current becomes null.
            this.current = items.isEmpty() ? null: items.get(0);
        } else {
            this.cursor = cursor;
            this.current = items.get(cursor);
        }
    }

    /**
     * When ListUtils.isSameList matches src to the queue, the contents are kept, only the cursor
     * moves, and the mode gets onCursorMoved instead of onReplace. dataChanged is reported true
     * either way.
     */
    public QueueResult replaceAll(List src,int position) {
        checkMainThread();
        boolean isSame = ListUtils.isSameList(items,src);
        boolean queueChanged = !isSame;
        if (!isSame) {
            items.clear();
            items.addAll(src);
        }
        setCursor(position);
        Object next = current;
        if (!isSame) {
            playMode.onReplace(items,cursor,next);
        } else {
            playMode.onCursorMoved(items,cursor,next);
        }
        return QueueResult.of(true,queueChanged);
    }

    /**
     * Installs the given mode, copies src in, and starts at a random index in [0, size), for
     * example 0 to 4 for five items. When ListUtils.size gives 0, the queue stays empty, current
     * is null and onReplace is not called. Both result flags are true in every case.
     */
    public QueueResult shuffle(List src,PlayMode playMode) {
        this.playMode = playMode;
        playMode.attach(equality);
        boolean emptyList = !(ListUtils.size(src) != 0);
        items.clear();
        if (!emptyList) {
            items.addAll(src);
            setCursor(new Random().nextInt(items.size()));
            playMode.onReplace(items,cursor,current);
        }else {
            setCursor(0);
        }
        if(Logger.enabled){
            Log.e("jdoe","shuffle mCursor:" + cursor +"mCursorData:" + current  );
        }
        return QueueResult.of(true,true);
    }

    public int count() {
        return items.size();
    }

    /**
     * The cursor follows the item it pointed at: with cursor 3, swap(1, 3) leaves cursor 1, so
     * current is still the same item. Equal or invalid indices return EMPTY.
     */
    public QueueResult swap(int from, int to) {
        checkMainThread();
        boolean available = from != to
                && !ListUtils.isInvalidIndex(items,from)
                && !ListUtils.isInvalidIndex(items,to);
        if (!available) {
            return QueueResult.EMPTY;
        }
        Collections.swap(items,from,to);
        playMode.onSwapped(items,from,to);
        if (cursor == from) {
            setCursor(to);
        } else if (cursor == to) {
            setCursor(from);
        }
        return QueueResult.of(false,false);
    }

    /**
     * All indices are gathered, matching on src.equals, before any action runs. Each matched item
     * then goes to itemAction with src as digest. dataChanged is true when the cursor's item
     * matched, and then current is re-read. queueChanged is true when anything matched.
     */
    public QueueResult forEachEqual(Object src, ItemAction itemAction) {
        checkMainThread();
        if (!(src != null && !items.isEmpty())) {
            return QueueResult.EMPTY;
        }
        List<Integer> digestList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (src.equals(item)) {
                digestList.add(i);
            }
        }
        boolean currentDigest = digestList.contains(cursor);
        boolean dataChanged = !digestList.isEmpty();
        for (int digest:digestList) {
            itemAction.accept(items.get(digest),src);
        }
        if(currentDigest) setCursor(cursor);
        return QueueResult.of(currentDigest,dataChanged);
    }

    /**
     * Every queue item is compared with every digest entry via ObjectUtils.equals, so an item
     * equal to two entries gets two calls. The cursor check uses digestList.contains(current), and
     * queueChanged is always false.
     */
    public QueueResult forEachInList(List digestList, ItemAction itemAction) {
        checkMainThread();
        if (!(digestList != null && !digestList.isEmpty() && !items.isEmpty())) {
            return QueueResult.EMPTY;
        }
        Object current = getCurrent();
        boolean currentDigest = current != null && digestList.contains(current);
        for (int i = 0; i< items.size(); i++) {
            for (int j = 0; j < digestList.size(); j++) {
                if (ObjectUtils.equals(digestList.get(j),items.get(i))) {
                    itemAction.accept(items.get(i),digestList.get(j));
                }
            }
        }
        if (currentDigest) setCursor(cursor);
        return QueueResult.of(currentDigest,false);
    }

    /**
     * The predicate runs on every item, even after a hit, because it is evaluated before the
     * !currentDigest check. currentDigest ends true only if a matching index equals cursor.
     */
    public QueueResult forEachMatching(ItemIndexPredicate predicate) {
        checkMainThread();
        boolean currentDigest = false;
        for (int i = 0; i < items.size(); i++) {
            if (predicate.test(items.get(i),i) && !currentDigest) {
                currentDigest = cursor == i;
            }
        }
        if (currentDigest) {
            setCursor(cursor);
        }
        return QueueResult.of(currentDigest,false);
    }

    /**
     * Only an add to an empty queue sets the cursor, to 0, so the new item becomes current;
     * otherwise cursor and current stay where they were.
     */
    public QueueResult add(Object item) {
        checkMainThread();
        boolean isEmpty = items.isEmpty();
        items.add(item);
        if (isEmpty) {
            setCursor(0);
        }
        playMode.onAdded(items, ListUtils.toList(item),cursor,current);
        return QueueResult.of(isEmpty,true);
    }

    /**
     * The parameter shadows the field, hence this.items for the queue. Null or empty input gives a
     * successful result with both flags false, unlike EMPTY.
     */
    public QueueResult addAll(List items) {
        checkMainThread();
        if (!(items != null && !items.isEmpty())) {
            return QueueResult.of(false, false);
        }
        boolean isEmpty = this.items.isEmpty();
        this.items.addAll(items);
        if (isEmpty)
            setCursor(0);
        playMode.onAdded(this.items,items,cursor,current);
        return QueueResult.of(isEmpty,true);
    }

    /**
     * Inserts right after the cursor without moving it: with five items and cursor 2 the item
     * lands at index 3, and with cursor 4 it is appended. An empty queue takes it at 0 and makes
     * it current.
     */
    public QueueResult addNext(Object item) {
        checkMainThread();
        if (items.isEmpty()) {
            items.add(item);
            setCursor(0);
            playMode.onInserted(items,ListUtils.toList(item),cursor,current);
            return QueueResult.of(true,true);
        }
        if (cursor == count() - 1) {
            items.add(item);
        } else {
            items.add(cursor + 1,item);
        }
        playMode.onInserted(items,ListUtils.toList(item),cursor,current);
        return QueueResult.of(false,true);
    }

    /**
     * Same placement as addNext, for a whole list kept in its order: [a, b, c] with cursor 1 and
     * [x, y] gives [a, b, x, y, c].
     */
    public QueueResult addAllNext(List list) {
        checkMainThread();
        if (items.isEmpty()) {
            items.addAll(list);
            setCursor(0);
            playMode.onInserted(items,list,cursor,current);
            return QueueResult.of(true,true);
        }
        if (cursor == count() - 1) {
            items.addAll(list);
        } else {
            items.addAll(cursor + 1,list);
        }
        playMode.onInserted(items,list,cursor,current);
        return QueueResult.of(false,true);
    }

    /**
     * Entries not in the collection are gathered by ListUtils.collectMatching; the HashSet lookup
     * relies on hashCode and equals. If any were gathered, current's index in items as they then
     * stand is looked up again. A result of -1 means current is gone, so setCursor falls back to 0
     * and dataChanged is set.
     */
    public QueueResult retainAll(List collection) {
        checkMainThread();
        if (items.isEmpty() || ListUtils.size(collection) == 0)
             return QueueResult.EMPTY;
        Object current = getCurrent();
        Set hashSet = new HashSet(collection);
        List predicate = new ArrayList();
        ListUtils.collectMatching(items, predicate,value ->
                !hashSet.contains(value));
        boolean isEmpty = predicate.isEmpty();
        boolean queueChanged = !isEmpty;
        boolean dataChanged = false;
        if (!isEmpty) {
            int position = items.indexOf(current);
            if (cursor != position) {
                if (position == -1) {
                    dataChanged = true;
                }
                setCursor(position);
            }
            playMode.onRemoved(items,predicate,cursor,this.current);
        }
        return QueueResult.of(dataChanged,queueChanged);
    }

    /**
     * An already empty queue returns EMPTY without telling the play mode.
     */
    public QueueResult clear() {
        checkMainThread();
        if (items.isEmpty()) {
            return QueueResult.EMPTY;
        }
        reload();
        return QueueResult.of(true,true);
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public Object getCurrent() {
        return current;
    }

    public int getCursor() {
        return cursor;
    }

    public List getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }

    /**
     * The play mode picks the next index from the cursor and fromUser. When its Step reports
     * moved, the result has succeed false, and dataChanged only if the index really differs.
     * Otherwise dataChanged is true.
     */
    public QueueResult moveToNext(boolean fromUser) {
        checkMainThread();
        if(Logger.enabled) {
            Log.e("AudioPlayerQueue", "moveToNext oldCursor->" + cursor);
            Log.e("AudioPlayerQueue", "moveToNext useMode->" + fromUser);
        }
        if (items.isEmpty()) {
            return QueueResult.EMPTY;
        }
        int originCursor = cursor;
        PlayMode.Step step = playMode.next(items,originCursor,fromUser);
        setCursor(step.index());
        boolean isMoved = step.moved();
        if (isMoved) {
            QueueResult result = new QueueResult();
            result.succeed = false;
            result.dataChanged = originCursor != cursor;
            result.queueChanged = false;
            return result;
        }
        return QueueResult.of(true,false);
    }

    /**
     * For a non-empty queue, the result reports dataChanged even when the mode returns the same
     * index.
     */
    public QueueResult moveToPrevious() {
        checkMainThread();
        if (items.isEmpty()) {
            return QueueResult.EMPTY;
        }
        setCursor(playMode.previous(items,cursor).index());
        return QueueResult.of(true,false);
    }

    /**
     * The predicate matches only the call whose index equals position.
     */
    public QueueResult removeAt(int position) {
        return removeMatching((view,index) -> position == index);
    }

    /**
     * Membership uses List.contains, so matching is by equals, and every equal entry matches.
     */
    public QueueResult removeAllOf(List values) {
        return removeMatching((view, position) -> values.contains(view));
    }

    /**
     * The index the predicate sees counts the calls made so far, so it equals the item's position
     * only while items are visited in list order. Each match before the cursor lowers newCursor by
     * one: cursor 3 with matches at 0 and 2 gives newCursor 1. A match at the cursor only marks it
     * affected, so setCursor re-reads that index and takes whatever entry sits there now, or 0 if
     * it is out of range.
     */
    public QueueResult removeMatching(ItemPredicate predicate) {
        checkMainThread();
        if (!(predicate != null && !items.isEmpty())) return QueueResult.EMPTY;
        Object current = getCurrent();
        List removed = new ArrayList();
        AtomicInteger position = new AtomicInteger(0);
        AtomicInteger newCursor = new AtomicInteger(cursor);
        AtomicBoolean affected = new AtomicBoolean(false);
        ListUtils.collectMatching(items, removed, item -> {
            int index = position.get();
            boolean value = predicate.test(item, index);
            if (value) {
                if (index < cursor) {
                    newCursor.decrementAndGet();
                    affected.set(true);
                } else if (index == cursor) {
                    if (affected.get()) {

                    } else {
                        affected.set(true);
                    }
                }
            }
            position.incrementAndGet();
            return value;
        });
        boolean cursorAffected = affected.get();
        boolean queueChanged = !removed.isEmpty();
        if (cursorAffected) {
            setCursor(newCursor.get());
        }
        playMode.onRemoved(items,removed,cursor,this.current);
        // Compares the current item captured before removal with the one after, via
        // ObjectUtils.equals.
        boolean dataChanged = !ObjectUtils.equals(current, getCurrent());
        return QueueResult.of(dataChanged, queueChanged);
    }

    /**
     * Appends the item when indexOf finds no equal entry, then selects it. dataChanged is false
     * only when the queue was non-empty and the cursor was already on it: with [a, b] and cursor
     * 1, addOrSelect(b) changes nothing, while addOrSelect(c) appends at 2 and moves the cursor
     * there. onAdded fires only for an append.
     */
    public QueueResult addOrSelect(Object item) {
        checkMainThread();
        boolean isEmpty = items.isEmpty();
        int position = items.indexOf(item);
        boolean dataChanged = true;
        boolean queueChanged  = false;
        if (position == -1) {
            items.add(item);
            queueChanged = true;
            position = items.size() - 1;
        }
        if (!isEmpty && cursor == position) {
            dataChanged = false;
        }
        if (dataChanged) setCursor(position);
        if (queueChanged)
            playMode.onAdded(items,ListUtils.toList(item),cursor,current);
        return QueueResult.of(dataChanged, queueChanged);
    }

    /**
     * Replays the current list and cursor into the new mode through onReplace; this is skipped for
     * an empty queue.
     */
    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
        playMode.attach(equality);
        if(!items.isEmpty()){
            this.playMode.onReplace(items, cursor, current);
        }
    }

    /**
     * An invalid position falls back to 0 in setCursor. The mode is told of a cursor move even if
     * the index did not change.
     */
    public QueueResult playAt(int position) {
        checkMainThread();
        setCursor(position);
        playMode.onCursorMoved(items,cursor,current);
        return QueueResult.of(true,false);
    }

    /**
     * EMPTY has all three flags false, meaning nothing was done. of always sets succeed to true.
     */
    public static class QueueResult {
        public static final QueueResult EMPTY;
        private boolean succeed;
        private boolean dataChanged;
        private boolean queueChanged;

        static {
            EMPTY = new QueueResult();
        }

        /**
         * The first argument becomes dataChanged, despite its name.
         */
        public static QueueResult of(boolean cursor, boolean queue) {
            QueueResult result = new QueueResult();
            result.succeed = true;
            result.dataChanged = cursor;
            result.queueChanged = queue;
            return result;
        }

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
            return "QueueResult{succeed=" + succeed + ", dataChanged=" + dataChanged + ", queueChanged=" + queueChanged + '}';
        }
    }

    public interface ItemPredicate {
        boolean test(Object item, int position);
    }

    /**
     * source is the queue entry, and digest the value it was matched against.
     */
    public interface ItemAction {
        void accept(Object source, Object digest);
    }

    public interface ItemIndexPredicate {
        boolean test(Object item, int position);
    }
}
