/*
 * Base class for list comparators, plus a factory that picks one from stored music preferences.
 * createSorterWithOrder maps a folder code to a concrete subclass and sets its reverse flag from
 * MusicPreferences. sortList then sorts a list in place with the chosen comparator.
 */
package app.sort;

import foldersort.AmountOrder;
import foldersort.DateOrder;
import foldersort.NameOrder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.sort3.SetCountComparator;
import app.sort3.SetIdComparator;
import app.sort3.SetNameComparator;
import app.sort3.SetOrderComparator;

import app.music.MusicPreferences;

public abstract class SortComparator implements Comparator {

    /**
     * Set through setReverse and visible to subclasses.
     */
    protected boolean reverse;

    public static SortComparator createSorter(int folder) {
        return createSorterWithOrder(folder, false);
    }

    public static SortComparator createSorterWithOrder(int folder, boolean force) {
        SortComparator sorter = null;
        // Code -6 selects the folder sorters and passes force to both folder preference lookups.
        // Any style other than "amount" or "date" falls back to NameOrder.
        if (folder == -6) {
            String sort = MusicPreferences.getInstance().getFolderSortStyle(force);
            boolean reverse = MusicPreferences.getInstance().isFolderSortReverse(force);
            if ("amount".equals(sort)) {
                sorter = new AmountOrder();
            } else if ("date".equals(sort)) {
                sorter = new DateOrder();
            } else {
                sorter = new NameOrder();
            }
            sorter.setReverse(reverse);
        } else if (folder > 0) {
            String sort = MusicPreferences.getInstance().getString("playlist_sort", "default");
            boolean reverse = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);

            if ("name".equals(sort)) {
                sorter = new SetNameComparator();
            } else if ("amount".equals(sort)) {
                sorter = new SetCountComparator();
            } else if ("date".equals(sort)) {
                sorter = new SetIdComparator();
            } else {
                sorter = new SetOrderComparator();
            }

            sorter.setReverse(reverse);
        }
        // Code 0 and negative codes other than -6 return null, so callers must check before
        // calling sortList.
        return sorter;
    }

    /**
     * Returns -1, 0 or 1 by plain comparison, e.g. 5 against 3 gives 1.
     */
    protected int compareLong(long t1, long t2) {
        if (t1 > t2) {
            return 1;
        } else if (t1 < t2) {
            return -1;
        } else {
            return 0;
        }
    }

    public void sortList(List list) {
        Collections.sort(list, this);
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
