package ui.popup;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.dialog3.AlbumSortDialog;
import app.dialog3.ArtistSortDialog;
import app.dialog3.GenreSortDialog;
import app.dialog3.PlaylistSortDialog;
import app.popup.PopupMenuBase;
import app.popup.PopupMenuItem;

/**
 * Overflow menu of a set list (albums -5, artists -4, genres -8, folders -6): sort the sets,
 * choose list or grid (not for folders, which are always a list), and for folders open the
 * music directory.
 */
public class MusicListPopup extends PopupMenuBase {
    private int setId;
    private List sets;

    public MusicListPopup(BaseActivity activity, int setId, List sets) {
        super(activity, false);
        this.setId = setId;
        this.sets = sets;
        initView();
    }

    @Override
    protected List buildItems() {
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.create(R.string.sort_by));
        // Folders (-6) are always a list, so they get the music directory entry in place of
        // view-as.
        if (setId == -6) {
            items.add(PopupMenuItem.create(R.string.music_directory));
        } else {
            items.add(PopupMenuItem.createSubMenu(R.string.view_as));
        }
        return items;
    }

    @Override
    protected void onItemClicked(PopupMenuItem item) {
        // This menu closes before any sheet, submenu or screen opens.
        dismiss();
        int id = item.getTitleId();
        if (id == R.string.sort_by) {
            // The same sort sheets the list header opens for each set id.
            if (setId == -5) {
                AlbumSortDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            } else if (setId == -4) {
                ArtistSortDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            } else if (setId == -8) {
                GenreSortDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            } else if (setId == -6) {
                // Folders sort with the playlist sort sheet. Any other set id opens nothing.
                PlaylistSortDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            }
        } else if (id == R.string.view_as) {
            // The grid choice is a separate popup, opened at anchorView after this menu has
            // closed.
            new GridSizeRadioItem((BaseActivity) activity, setId).show(anchorView);
        } else if (id == R.string.music_directory) {
            ActivityMusicDirectory.start(activity);
        }
    }
}
