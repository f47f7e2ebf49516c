/*
 * Sheet of artist sort choices. getMenuItems flags the option matching the stored artist sort
 * style and reverse flag. onMenuItemSelected dismisses the sheet, saves the chosen style and
 * direction through applySort, and asks AudioController to refresh the play list. The style
 * strings on both sides must match for an option to be flagged.
 */
package app.dialog3;

import com.ezmusicplayer.demo.R;

import app.dialog2.RecyclerMenuSheet;
import app.music.MusicPreferences;
import app.player4.AudioController;

import java.util.ArrayList;
import java.util.List;

public class ArtistSortDialog extends SortDialogBase {


    public static ArtistSortDialog newInstance() {
        return new ArtistSortDialog();
    }

    /**
     * A null type means keep the style. The reverse flag is always written, so choosing track
     * count or album count also clears a reversed order.
     */
    private void applySort(String type, boolean reverse) {
        if (type != null) MusicPreferences.getInstance().setArtistSortStyle(type);
        MusicPreferences.getInstance().setArtistSortReverse(reverse);
        AudioController.getInstance().notifyPlayListChanged();
    }

    @Override
    protected void onMenuItemSelected(RecyclerMenuSheet.ItemSpec item) {
        dismissAllowingStateLoss();
        int type = item.getTextRes();
        if (type == R.string.sort_title) {
            applySort("artist", false);
        } else if (type == R.string.sort_title_reverse) {
            applySort("artist", true);
        } else if (type == R.string.sort_track_number) {
            applySort("music_count", false);
        } else if (type == R.string.sort_album_number) {
            applySort("album_count", false);
        } else if (type == R.string.sort_reverse_all) {
            // Reverse-all keeps the style and inverts the stored flag.
            applySort(null, !MusicPreferences.getInstance().isArtistSortReverse());
        }
    }

    @Override
    protected List getMenuItems() {
        String sortName = MusicPreferences.getInstance().getArtistSortStyle();
        boolean reverse = MusicPreferences.getInstance().isArtistSortReverse();
        List list = new ArrayList();
        list.add(SortOption.createWithFlag(R.string.sort_title, "artist".equals(sortName) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        list.add(SortOption.createWithFlag(R.string.sort_title_reverse, "artist".equals(sortName) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
        // Count styles are flagged whatever the reverse flag is, so after reverse-all they stay
        // flagged while the order is reversed.
        list.add(SortOption.createWithFlag(R.string.sort_track_number, "music_count".equals(sortName)).setIcon(R.drawable.vector_menu_sort_track_number));
        list.add(SortOption.createWithFlag(R.string.sort_album_number, "album_count".equals(sortName)).setIcon(R.drawable.vector_menu_sort_album_number));
        list.add(SortOption.create(R.string.sort_reverse_all).setIcon(R.drawable.vector_menu_sort_reverse));
        return list;
    }
}
