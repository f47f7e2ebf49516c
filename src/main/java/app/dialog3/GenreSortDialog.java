/*
 * Sheet of genre sort choices, stored directly under the preference keys "genre_sort" and
 * "genre_sort_reverse" rather than through dedicated setters. getMenuItems flags the option
 * matching the stored values. onMenuItemSelected dismisses the sheet, saves the choice through
 * applySort, and asks AudioController to refresh the play list.
 */
package app.dialog3;

import com.ezmusicplayer.demo.R;

import app.dialog2.RecyclerMenuSheet;
import app.music.MusicPreferences;
import app.player4.AudioController;

import java.util.ArrayList;
import java.util.List;

public class GenreSortDialog extends SortDialogBase {

    public static GenreSortDialog newInstance() {
        return new GenreSortDialog();
    }

    /**
     * The keys here must match those read in getMenuItems and in the reverse-all branch. A null
     * type leaves the style unchanged and writes only the flag.
     */
    private void applySort(String type, boolean reverse) {
        if (type != null)
            MusicPreferences.getInstance().putString("genre_sort", type);
        MusicPreferences.getInstance().putBoolean("genre_sort_reverse", reverse);
        AudioController.getInstance().notifyPlayListChanged();
    }

    @Override
    protected void onMenuItemSelected(RecyclerMenuSheet.ItemSpec item) {
        dismissAllowingStateLoss();
        int type = item.getTextRes();
        if (type == R.string.sort_title) {
            applySort("genres", false);
        } else if (type == R.string.sort_title_reverse) {
            applySort("genres", true);
        } else if (type == R.string.sort_track_number) {
            applySort("music_count", false);
        } else if (type == R.string.sort_reverse_all) {
            // Reads with the same false default as getMenuItems, so the first toggle on a fresh
            // install stores true.
            applySort(null, !MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false));
        }
    }

    @Override
    protected List getMenuItems() {
        // With the defaults "genres" and false, the plain title option is flagged when nothing has
        // been stored.
        String sortName = MusicPreferences.getInstance().getString("genre_sort", "genres");
        boolean reverse = MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false);
        List list = new ArrayList();
        list.add(SortOption.createWithFlag(R.string.sort_title, "genres".equals(sortName) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        list.add(SortOption.createWithFlag(R.string.sort_title_reverse, "genres".equals(sortName) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
        list.add(SortOption.createWithFlag(R.string.sort_track_number, "music_count".equals(sortName)).setIcon(R.drawable.vector_menu_sort_track_number));
        list.add(SortOption.create(R.string.sort_reverse_all).setIcon(R.drawable.vector_menu_sort_reverse));
        return list;
    }

}
