/*
 * Sort choices for a list whose preferences come in two sets: one used when the host activity is
 * ActivityMusicSelect and one used otherwise. getMenuItems picks the set and flags the option
 * matching its stored style and reverse flag. onMenuItemSelected writes the choice to that same
 * set and asks AudioController to refresh the play list.
 */
package app.dialog3;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityMusicSelect;

import app.dialog2.RecyclerMenuSheet;
import app.music.MusicPreferences;
import app.player4.AudioController;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSortDialog extends SortDialogBase {

    /**
     * Chooses which preference set every read and write uses. It is set only in getMenuItems, so
     * it stays false until the menu has been built.
     */
    private boolean fromMusicSelect;

    public static PlaylistSortDialog newInstance() {
        return new PlaylistSortDialog();
    }

    private void applySort(String type, boolean reverse) {
        // Style and reverse flag go to the same set. A null type keeps the style and writes only
        // the flag.
        if (type != null) MusicPreferences.getInstance().setFolderSortStyle(type, fromMusicSelect);
        MusicPreferences.getInstance().setFolderSortReverse(reverse, fromMusicSelect);
        AudioController.getInstance().notifyPlayListChanged();
    }

    @Override
    protected void onMenuItemSelected(RecyclerMenuSheet.ItemSpec item) {
        dismissAllowingStateLoss();
        int type = item.getTextRes();
        if (type == R.string.sort_title) {
            applySort("name", false);
        } else if (type == R.string.sort_title_reverse) {
            applySort("name", true);
        } else if (type == R.string.sort_track_number) {
            applySort("amount", false);
        } else if (type == R.string.sort_add_time) {
            applySort("date", false);
        } else if (type == R.string.sort_reverse_all) {
            // Reverse-all flips the flag of the set picked in getMenuItems.
            applySort(null, !MusicPreferences.getInstance().isFolderSortReverse(fromMusicSelect));
        }
    }

    @Override
    protected List getMenuItems() {
        fromMusicSelect = activity instanceof ActivityMusicSelect;
        String sortType = MusicPreferences.getInstance().getFolderSortStyle(fromMusicSelect);
        boolean reverse = MusicPreferences.getInstance().isFolderSortReverse(fromMusicSelect);
        List list = new ArrayList();
        list.add(SortOption.createWithFlag(R.string.sort_title, "name".equals(sortType) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        list.add(SortOption.createWithFlag(R.string.sort_title_reverse, "name".equals(sortType) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
        // Count and date options are flagged whatever the reverse flag is; only the name pair
        // depends on it.
        list.add(SortOption.createWithFlag(R.string.sort_track_number, "amount".equals(sortType)).setIcon(R.drawable.vector_menu_sort_track_number));
        list.add(SortOption.createWithFlag(R.string.sort_add_time, "date".equals(sortType)).setIcon(R.drawable.vector_menu_sort_date));
        list.add(SortOption.create(R.string.sort_reverse_all).setIcon(R.drawable.vector_menu_sort_reverse));
        return list;
    }
}
