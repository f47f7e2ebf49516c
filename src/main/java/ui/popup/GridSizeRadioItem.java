package ui.popup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.music.MusicPreferences;
import app.popup.PopupMenuBase;
import app.popup.PopupMenuItem;
import app.ui.fragment.AlbumSetFragment;

/**
 * "View as" choice for a set list (albums, artists, genres): a list, or a grid of 2, 3 or 4
 * columns. The choice is stored per set id as MusicPreferences.setViewAs (0 list, 1..3 grid with
 * one more column than the value) and the open set lists lay themselves out again.
 */
public class GridSizeRadioItem extends PopupMenuBase {
    /**
     * The index here is the stored view-as value: 0 is a list, 1 is 2 columns, 2 is 3 and 3 is 4.
     * Reordering this array changes what stored values mean.
     */
    private static final int[] TITLES = {R.string.view_as_list, R.string.grid_size_2, R.string.grid_size_3, R.string.grid_size_4};

    private int setId;

    public GridSizeRadioItem(BaseActivity activity, int setId) {
        super(activity, false);
        this.setId = setId;
        initView();
    }

    @Override
    protected List buildItems() {
        int viewAs = MusicPreferences.getInstance().getViewAs(setId);
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.createTitle(R.string.view_as));
        for (int i = 0; i < TITLES.length; i++) {
            // Only the entry equal to the stored value is checked. A stored value outside 0..3
            // checks none.
            items.add(PopupMenuItem.createCheckable(TITLES[i], viewAs == i));
        }
        return items;
    }

    @Override
    protected void onItemClicked(PopupMenuItem item) {
        dismiss();
        for (int i = 0; i < TITLES.length; i++) {
            // Items are matched by title resource id, so the titles must be distinct.
            if (TITLES[i] == item.getTitleId()) {
                // Choosing the current value writes nothing and skips the relayout.
                if (MusicPreferences.getInstance().getViewAs(setId) != i) {
                    MusicPreferences.getInstance().setViewAs(setId, i);
                    relayout(activity.getSupportFragmentManager());
                }
                return;
            }
        }
    }

    /**
     * Every set list re-reads its own stored value, so lists of other set ids stay as they are.
     */
    private static void relayout(FragmentManager manager) {
        // Walks nested fragments too, since set lists can sit inside other fragments.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof AlbumSetFragment) {
                ((AlbumSetFragment) fragment).updateLayoutManager();
            }
            // A fragment that is not added has no usable child manager; asking for it would throw.
            if (fragment.isAdded()) {
                relayout(fragment.getChildFragmentManager());
            }
        }
    }
}
