package search;

/**
 * One result of the library search: a track ({@link MusicItem}) or a set ({@link MusicSetItem}).
 */
public abstract class SearchItem {

    /**
     * Whether the item is a track.
     */
    public abstract boolean isSong();

    /**
     * The line shown under the item's title.
     */
    public abstract String getDescription();

    /**
     * Whether the item fits the query, given in lower case; the empty query fits every item.
     */
    public abstract boolean matches(String query);

    static boolean contains(String text, String query) {
        // Only the text is lowered, with the default locale. The query must be non-null and
        // already in lower case; String.contains throws on null.
        return text != null && text.toLowerCase().contains(query);
    }
}
