/*
 * Checks that the sorter from SortComparator.createSorter orders MusicSet lists by the key and
 * direction stored in MusicPreferences. Each test writes the preferences first and only then
 * builds the sorter. tearDown removes the two playlist keys so later tests start without them. The
 * playlist test sorts one list twice, so its second result shows the new preferences reorder
 * whatever order the first sort left.
 */
package app.sort;

import static org.junit.Assert.assertEquals;

import app.music.MusicPreferences;
import com.prisario.music.entity.MusicSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortComparatorTest {

    /**
     * Builds a MusicSet from id, name and music count; in the playlist test only Favourites has id
     * 1.
     */
    private static MusicSet set(int id, String name, int count) {
        MusicSet set = new MusicSet(id, name, count);
        return set;
    }

    /**
     * Keeps the names in list order, nulls included, so an assertion can compare the sorted order
     * as a plain list.
     */
    private static List<String> names(List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        for (MusicSet set : sets) {
            names.add(set.getName());
        }
        return names;
    }

    @After
    public void tearDown() {
        // Only the playlist keys are removed; the folder style written through setFolderSortStyle
        // is left as it is.
        MusicPreferences.getInstance().remove("playlist_sort", "playlist_sort_reverse");
    }

    @Test
    public void playlistsSortByTheChosenOrderWithFavouritesKeptFirst() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        List<MusicSet> sets = new ArrayList<>(Arrays.asList(
                set(3, "b", 5), set(1, "Favourites", 1), set(4, "a", 9), set(2, "c", 2)));

        // By amount the counts are b=5, Favourites=1, a=9, c=2. The expected Favourites, a, b, c
        // puts the rest by count 9, 5, 2, with Favourites ahead despite its count of 1.
        preferences.putString("playlist_sort", "amount");
        preferences.putBoolean("playlist_sort_reverse", false);
        SortComparator.createSorter(5).sortList(sets);
        assertEquals(Arrays.asList("Favourites", "a", "b", "c"), names(sets));

        // By name and reversed the rest become c, b, a, while Favourites still leads instead of
        // being reversed with them.
        preferences.putString("playlist_sort", "name");
        preferences.putBoolean("playlist_sort_reverse", true);
        SortComparator.createSorter(5).sortList(sets);
        assertEquals(Arrays.asList("Favourites", "c", "b", "a"), names(sets));
    }

    @Test
    public void foldersSortByTheirLastPathSegmentIgnoringCase() {
        MusicPreferences.getInstance().setFolderSortStyle("name", false);
        MusicPreferences.getInstance().setFolderSortReverse(false, false);
        // All three share id -6. Plain string order would put "/music/Zed" first. The expected
        // order puts "alpha" before "Zed", which means only the last segment counts and case is
        // ignored, and the null name goes last.
        List<MusicSet> folders = new ArrayList<>(Arrays.asList(
                set(-6, "/music/Zed", 1), set(-6, "/other/alpha", 1), set(-6, null, 1)));
        SortComparator sorter = SortComparator.createSorter(-6);
        sorter.sortList(folders);
        assertEquals(Arrays.asList("/other/alpha", "/music/Zed", null), names(folders));
    }
}
