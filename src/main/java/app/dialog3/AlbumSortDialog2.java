/*
 * Offers a bottom-sheet menu of sort orders for one music set and stores the choice in
 * MusicPreferences under that set's id. getMenuItems builds the list, dropping items that depend
 * on the set id and flagging the saved one, and it also sets fromSelect from the host activity.
 * Every later read and write passes fromSelect, so the song selection screen keeps its own sort
 * preference. onMenuItemSelected maps the chosen label to a sort key and calls applySort, which
 * saves it and then reshuffles, saves a new order or only notifies the controller.
 */
package app.dialog3;

import android.os.Bundle;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.entity.MusicSet;

import app.dialog2.RecyclerMenuSheet;
import data.BackgroundTask;
import data.MusicDataManager;
import app.music.MusicPreferences;
import app.player4.AudioController;
import util.AppHolder;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumSortDialog2 extends SortDialogBase {
    private MusicSet musicSet;
    /**
     * Set in getMenuItems, so it has its value once the menu is built, which happens before any
     * item can be selected.
     */
    private boolean fromSelect;

    public static AlbumSortDialog2 newInstance(MusicSet musicSet) {
        AlbumSortDialog2 fragment = new AlbumSortDialog2();
        Bundle args = new Bundle();
        args.putParcelable("set", musicSet);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null sortStyle keeps the stored style and updates only the reverse flag; the reverse item
     * depends on this.
     */
    private void applySort(String sortStyle, boolean reverse, final MusicSet set) {
        if (sortStyle != null) {
            MusicPreferences.getInstance().setSortStyle(set.getId(), sortStyle, fromSelect);
        }
        MusicPreferences.getInstance().setSortReverse(set.getId(), reverse, fromSelect);
        // "sort" stands for the random order
        if ("sort".equals(sortStyle)) {
            // Shuffling reports false for an empty set, and then a toast is shown instead of a
            // data-changed notice.
            BackgroundTask.execute(() -> {
                if (!MusicDataManager.getInstance().shuffleSet(set.getId())) {
                    ToastUtil.show(AppHolder.getInstance().getContext(), R.string.list_is_empty);
                } else {
                    AudioController.getInstance().notifyDataChanged();
                }
            });
        } else if (set.getId() > 0) {
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList list = MusicDataManager.getInstance().getSortedMusicList(set);
                    MusicDataManager.getInstance().saveSortOrder(list, set.getId());
                    AudioController.getInstance().notifyDataChanged();
                }
            });
        } else {
            AudioController.getInstance().notifyDataChanged();
        }
    }

    @Override
    protected void onMenuItemSelected(RecyclerMenuSheet.ItemSpec item) {
        dismissAllowingStateLoss();
        int textResId = item.getTextRes();
        if (textResId == R.string.sort_order_in_album) {
            // Repeats the menu rule: the in-album item is offered only for id -5.
            if (musicSet.getId() == -5) {
                applySort("track", false, musicSet);
            }
        } else if (textResId == R.string.sort_title) {
            applySort("title", false, musicSet);
        } else if (textResId == R.string.sort_title_reverse) {
            applySort("title", true, musicSet);
        } else if (textResId == R.string.sort_year) {
            applySort("year", false, musicSet);
        } else if (textResId == R.string.sort_artist) {
            applySort("artist", false, musicSet);
        } else if (textResId == R.string.sort_album) {
            applySort("album", false, musicSet);
        } else if (textResId == R.string.sort_folder) {
            applySort("folder_path", false, musicSet);
        } else if (textResId == R.string.sort_add_time) {
            applySort("date", false, musicSet);
        } else if (textResId == R.string.sort_size) {
            applySort("size", false, musicSet);
        } else if (textResId == R.string.sort_duration) {
            applySort("duration", false, musicSet);
        } else if (textResId == R.string.sort_random) {
            applySort("sort", false, musicSet);
        } else if (textResId == R.string.sort_reverse) {
            // Reverse flips the saved flag, e.g. a stored false becomes true, and passes null so
            // the current style is kept.
            applySort(null, !MusicPreferences.getInstance().isSortReverse(musicSet.getId(), fromSelect), musicSet);
        }
    }

    @Override
    public void applyArguments(Bundle arguments) {
        musicSet = arguments.getParcelable("set");
    }

    @Override
    protected List getMenuItems() {
        // Taken from the attached activity each time the menu is built.
        fromSelect = activity instanceof ActivityMusicSelect;
        String sortType = MusicPreferences.getInstance().getSortStyle(musicSet.getId(), fromSelect);
        boolean reverse = MusicPreferences.getInstance().isSortReverse(musicSet.getId(), fromSelect);
        ArrayList menuItems = new ArrayList<>();
        if (musicSet.getId() == -5) {
            // Only id -5 gets the in-album order item, which is flagged when the stored style is
            // track.
            menuItems.add(SortOption.createWithFlag(R.string.sort_order_in_album, "track".equals(sortType)).setIcon(R.drawable.vector_menu_sort_default));
        }
        // The title key backs two items told apart by the reverse flag: title with reverse false
        // flags the first, title with reverse true the second; the other items ignore the flag.
        menuItems.add(SortOption.createWithFlag(R.string.sort_title, "title".equals(sortType) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        menuItems.add(SortOption.createWithFlag(R.string.sort_title_reverse, "title".equals(sortType) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
        menuItems.add(SortOption.createWithFlag(R.string.sort_year, "year".equals(sortType)).setIcon(R.drawable.vector_menu_sort_year));
        // Ids -4, -5 and -6 each lose one item here and in the next two checks; any other id keeps
        // all three.
        if (musicSet.getId() != -4) {
            menuItems.add(SortOption.createWithFlag(R.string.sort_artist, "artist".equals(sortType)).setIcon(R.drawable.vector_menu_sort_artist));
        }
        if (musicSet.getId() != -5) {
            menuItems.add(SortOption.createWithFlag(R.string.sort_album, "album".equals(sortType)).setIcon(R.drawable.vector_menu_sort_album));
        }
        if (musicSet.getId() != -6) {
            menuItems.add(SortOption.createWithFlag(R.string.sort_folder, "folder_path".equals(sortType)).setIcon(R.drawable.vector_menu_sort_folder));
        }
        menuItems.add(SortOption.createWithFlag(R.string.sort_add_time, "date".equals(sortType)).setIcon(R.drawable.vector_menu_sort_date));
        menuItems.add(SortOption.createWithFlag(R.string.sort_size, "size".equals(sortType)).setIcon(R.drawable.vector_menu_sort_size));
        menuItems.add(SortOption.createWithFlag(R.string.sort_duration, "duration".equals(sortType)).setIcon(R.drawable.vector_menu_sort_duration));
        menuItems.add(SortOption.createWithFlag(R.string.sort_random, "sort".equals(sortType)).setIcon(R.drawable.vector_menu_sort_radom));
        // The reverse item is never flagged, since it toggles the flag rather than naming a style.
        menuItems.add(SortOption.create(R.string.sort_reverse).setIcon(R.drawable.vector_menu_sort_reverse));
        return menuItems;
    }
}
