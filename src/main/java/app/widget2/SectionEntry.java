package app.widget2;

/**
 * One section of an indexed list: its label and the flat index of its first item.
 */
public class SectionEntry {
    public final String label;
    /**
     * Index in the whole flat list, not within the section.
     */
    public final int startIndex;

    public SectionEntry(String label, int startIndex) {
        this.label = label;
        this.startIndex = startIndex;
    }
}
