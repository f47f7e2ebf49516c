package util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe list helpers: sizes and index checks, one-item lists and copies, comparing, mapping
 * and removing items by a condition.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * Decides whether an item matches.
     */
    public interface Condition<T> {
        boolean matches(T item);
    }

    /**
     * Turns an item of one type into a value of another.
     */
    public interface Converter<A, B> {
        B convert(A item);
    }

    /**
     * The size of the collection, 0 for null.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * True for null or an empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True if the list is null or the index is outside it.
     */
    public static boolean isInvalidIndex(List<?> list, int index) {
        // A null list has size 0, so every index is invalid for it.
        return index < 0 || index >= size(list);
    }

    /**
     * A mutable list holding just the item.
     */
    public static <T> List<T> toList(T item) {
        List<T> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }

    /**
     * A mutable copy of the collection; an empty list for null.
     */
    public static <T> List<T> copyOf(Collection<? extends T> collection) {
        // Later changes to the copy do not reach the collection, nor the other way round.
        return collection == null ? new ArrayList<T>() : new ArrayList<T>(collection);
    }

    /**
     * True if both lists hold equal items in the same order. Null and an empty list count as the
     * same.
     */
    public static boolean isSameList(List<?> a, List<?> b) {
        // Covers two nulls and the same instance without walking the items.
        if (a == b) {
            return true;
        }
        int size = size(a);
        if (size != size(b)) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            // Null items match null items.
            if (!ObjectUtils.equals(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A new list with every item converted, in order; an empty list for null.
     */
    public static <A, B> List<B> map(Collection<? extends A> source, Converter<? super A, ? extends B> converter) {
        List<B> result = new ArrayList<>(size(source));
        if (source != null) {
            for (A item : source) {
                // Null items are passed to the converter as they are.
                result.add(converter.convert(item));
            }
        }
        return result;
    }

    /**
     * Removes every item that matches from the collection.
     *
     * @return the number of items removed
     */
    public static <T> int removeIf(Collection<T> collection, Condition<? super T> condition) {
        if (collection == null) {
            return 0;
        }
        int removed = 0;
        // Removal goes through the iterator, so the collection's iterator must support remove.
        Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (condition.matches(iterator.next())) {
                iterator.remove();
                removed++;
            }
        }
        return removed;
    }

    /**
     * Moves every item that matches from source to the end of out, keeping their order. The
     * condition sees the items in order, each once.
     */
    public static <T> void collectMatching(Collection<T> source, Collection<? super T> out, Condition<? super T> condition) {
        if (source == null) {
            return;
        }
        Iterator<T> iterator = source.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            if (condition.matches(item)) {
                // out must not be source itself; the item leaves source before it is added to out.
                iterator.remove();
                out.add(item);
            }
        }
    }
}
