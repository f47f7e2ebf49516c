/*
 * Shows the sort menu for the list of playlists, keeping one style key and one reverse flag in
 * MusicPreferences instead of values per set. getMenuItems flags the item matching the stored
 * values, and onMenuItemSelected writes the new values through applyPlaylistSort, which notifies
 * the controller after every write.
 */
package app.dialog3;

import com.ezmusicplayer.demo.R;

import app.dialog2.RecyclerMenuSheet;
import app.music.MusicPreferences;
import app.player4.AudioController;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSortDialog2 extends SortDialogBase {
    public static PlaylistSortDialog2 newInstance() {
        return new PlaylistSortDialog2();
    }

    /**
     * A null style leaves playlist_sort untouched, so only the reverse flag changes.
     */
    private void applyPlaylistSort(String sortStyle, boolean reverse) {
        if (sortStyle != null) {
            MusicPreferences.getInstance().putString("playlist_sort", sortStyle);
        }
        MusicPreferences.getInstance().putBoolean("playlist_sort_reverse", reverse);
        AudioController.getInstance().notifyDataChanged();
    }

    @Override
    protected void onMenuItemSelected(RecyclerMenuSheet.ItemSpec item) {
        dismissAllowingStateLoss();
        int textResId = item.getTextRes();
        if (textResId == R.string.sort_default) {
            applyPlaylistSort("default", false);
        } else if (textResId == R.string.sort_title) {
            applyPlaylistSort("name", false);
        } else if (textResId == R.string.sort_title_reverse) {
            applyPlaylistSort("name", true);
        } else if (textResId == R.string.sort_track_number) {
            // The track-number item is stored under the key amount.
            applyPlaylistSort("amount", false);
        } else if (textResId == R.string.sort_add_time) {
            applyPlaylistSort("date", false);
        } else if (textResId == R.string.sort_reverse_all) {
            // Flips the stored flag, read as false when nothing is saved, so the first use turns
            // reversal on.
            applyPlaylistSort(null, !MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false));
        }
    }

    @Override
    protected List getMenuItems() {
        // The defaults match the first item: with nothing saved, the default item is flagged and
        // reverse is false.
        String sortType = MusicPreferences.getInstance().getString("playlist_sort", "default");
        boolean reverse = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);
        ArrayList menuItems = new ArrayList<>();
        menuItems.add(SortOption.createWithFlag(R.string.sort_default, "default".equals(sortType)).setIcon(R.drawable.vector_menu_playlist_sort_default));
        menuItems.add(SortOption.createWithFlag(R.string.sort_title, "name".equals(sortType) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        menuItems.add(SortOption.createWithFlag(R.string.sort_title_reverse, "name".equals(sortType) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
        menuItems.add(SortOption.createWithFlag(R.string.sort_add_time, "date".equals(sortType)).setIcon(R.drawable.vector_menu_sort_date));
        menuItems.add(SortOption.createWithFlag(R.string.sort_track_number, "amount".equals(sortType)).setIcon(R.drawable.vector_menu_sort_track_number));
        menuItems.add(SortOption.create(R.string.sort_reverse_all).setIcon(R.drawable.vector_menu_sort_reverse));
        return menuItems;
    }
}
