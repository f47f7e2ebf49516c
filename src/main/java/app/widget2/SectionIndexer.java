/*
 * Builds alphabetical section entries (first letter, start index) from a list of names and finds
 * the section for a position. Sections come out in ascending startIndex order, which findSection
 * relies on. An optional IndexMapper converts between displayed and flat positions in both
 * directions.
 */
package app.widget2;

import util.ListUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SectionIndexer {
    /**
     * Returns the last section starting at or before the flat index, or the first section when the
     * index precedes them all. For example, with starts 0, 3 and 7 and index 5, the loop counts
     * two entries, stops at 7, and returns the section at 3. An empty list returns null.
     */
    public static SectionEntry findSection(List<SectionEntry> sections, IndexMapper indexTransformer, int index) {
        if (sections.size() == 0) {
            return null;
        }
        int flatIndex = indexTransformer != null ? indexTransformer.mapBackward(index) : index;
        int sectionIndex = 0;
        for (SectionEntry entry : sections) {
            if (entry.startIndex > flatIndex) {
                break;
            }
            ++sectionIndex;
        }
        sectionIndex = sectionIndex > 0 ? sectionIndex - 1 : sectionIndex;
        return sections.get(sectionIndex);
    }

    public static int mapIndex(IndexMapper indexTransformer, SectionEntry section) {
        int index = section.startIndex;
        if (indexTransformer != null) {
            index = indexTransformer.mapForward(index);
        }
        return index;
    }

    private static String sectionKey(String name) {
        if (name == null || name.isEmpty()) {
            return "#";
        }
        // Only ASCII letters get their own key, with lowercase letters turned into uppercase by
        // subtracting 32. Other characters, including accented letters and digits, map to "#".
        int ascii = (int) name.charAt(0);
        if (ascii >= 65 && ascii <= 90) {
            return String.valueOf((char) ascii);
        }
        if (ascii >= 97 && ascii <= 122) {
            return String.valueOf((char) (ascii - 32));
        }
        return "#";
    }

    /**
     * For example, names "1a", "Apple", "avocado", "Bee", "9z" give "#" or "~" at 0, A at 1, B at
     * 3, then "~" or "#" at 4. Only the first item of each letter opens a section.
     */
    public static List<SectionEntry> buildSections(List srcItems, ListUtils.Converter getName, boolean hashFirst) {
        int size = srcItems.size();
        List<SectionEntry> sections = new ArrayList<>();
        Set<String> shown = new HashSet<>();
        int firstHash = -1;
        int lastHash = -1;
        for (int i = 0; i < size; i++) {
            Object value = srcItems.get(i);
            String name = (String) getName.convert(value);
            String key = sectionKey(name);
            if ("#".equals(key)) {
                // A non-letter first item is held apart only when more items follow. Later
                // non-letter items record the start of a trailing run, and any letter after them
                // resets it.
                if (i == 0 && size > 1) {
                    firstHash = i;
                } else if (lastHash == -1) {
                    lastHash = i;
                }
            } else {
                if (shown.add(key)) {
                    sections.add(new SectionEntry(key, i));
                }
                lastHash = -1;
            }
        }
        if (firstHash != -1) {
            sections.add(0, new SectionEntry(hashFirst ? "#" : "~", firstHash));
        }
        if (lastHash != -1) {
            // The trailing non-letter run goes last, so the starts stay sorted. It is labelled "~"
            // when hashFirst is set and other sections exist, otherwise "#".
            sections.add(new SectionEntry(!sections.isEmpty() && hashFirst ? "~" : "#", lastHash));
        }
        return sections;
    }
}
