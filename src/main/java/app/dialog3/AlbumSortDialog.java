/*
 * Sheet of album sort choices backed by two MusicPreferences values: the album sort style string
 * and the reverse flag. getMenuItems reads both to flag the option that matches.
 * onMenuItemSelected dismisses the sheet, writes the chosen style and direction through applySort,
 * and asks AudioController to refresh the play list. The style strings written on selection must
 * equal those compared when the menu is built, or no option is flagged.
 */
package app.dialog3;

import com.ezmusicplayer.demo.R;

import app.dialog2.RecyclerMenuSheet;
import app.music.MusicPreferences;
import app.player4.AudioController;

import java.util.ArrayList;
import java.util.List;

public class AlbumSortDialog extends SortDialogBase {


    public static AlbumSortDialog newInstance() {
        return new AlbumSortDialog();
    }

    /**
     * A null type keeps the stored style and writes only the reverse flag. The flag is always
     * written, so every style choice except the reversed title sets it back to false.
     */
    private void applySort(String type, boolean reverse) {
        if (type != null) MusicPreferences.getInstance().setAlbumSortStyle(type);
        MusicPreferences.getInstance().setAlbumSortReverse(reverse);
        AudioController.getInstance().notifyPlayListChanged();
    }

    @Override
    protected void onMenuItemSelected(RecyclerMenuSheet.ItemSpec item) {
        dismissAllowingStateLoss();
        int type = item.getTextRes();
        if (type == R.string.sort_title) {
            applySort("album", false);
        } else if (type == R.string.sort_title_reverse) {
            applySort("album", true);
        } else if (type == R.string.sort_artist) {
            applySort("artist", false);
        } else if (type == R.string.sort_year) {
            applySort("year", false);
        } else if (type == R.string.sort_track_number) {
            applySort("music_count", false);
        } else if (type == R.string.sort_add_time) {
            applySort("max(date)", false);
        } else if (type == R.string.sort_reverse_all) {
            // Flips the stored reverse flag and keeps the style; for example, stored true becomes
            // false.
            applySort(null, !MusicPreferences.getInstance().isAlbumSortReverse());
        }
    }

    @Override
    protected List getMenuItems() {
        String sortType = MusicPreferences.getInstance().getAlbumSortStyle();
        boolean reverse = MusicPreferences.getInstance().isAlbumSortReverse();
        List list = new ArrayList();
        // Title and reversed title share the "album" style and differ only by the reverse flag, so
        // at most one of them is flagged; the other styles ignore the flag.
        list.add(SortOption.createWithFlag(R.string.sort_title, "album".equals(sortType) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        list.add(SortOption.createWithFlag(R.string.sort_title_reverse, "album".equals(sortType) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
        list.add(SortOption.createWithFlag(R.string.sort_year, "year".equals(sortType)).setIcon(R.drawable.vector_menu_sort_year));
        list.add(SortOption.createWithFlag(R.string.sort_artist, "artist".equals(sortType)).setIcon(R.drawable.vector_menu_sort_artist));
        list.add(SortOption.createWithFlag(R.string.sort_track_number, "music_count".equals(sortType)).setIcon(R.drawable.vector_menu_sort_track_number));
        list.add(SortOption.createWithFlag(R.string.sort_add_time, "max(date)".equals(sortType)).setIcon(R.drawable.vector_menu_sort_date));
        // Reverse-all is built with create rather than createWithFlag, since it flips the current
        // state instead of naming one.
        list.add(SortOption.create(R.string.sort_reverse_all).setIcon(R.drawable.vector_menu_sort_reverse));
        return list;
    }
}
