package ui.popup;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.dialog3.NewPlaylistDialog;
import app.dialog3.PlaylistSortDialog2;
import app.popup.PopupMenuBase;
import app.popup.PopupMenuItem;
import data.BackgroundTask;
import data.MusicDataManager;
import util.MainHandler;
import util.ToastUtil;

/**
 * Overflow menu of the playlist tab: create a playlist, sort the playlists, or edit several user
 * playlists at once.
 */
public class PlaylistManagePopup extends PopupMenuBase {

    public PlaylistManagePopup(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List buildItems() {
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.create(R.string.new_list));
        items.add(PopupMenuItem.create(R.string.sort_by));
        items.add(PopupMenuItem.create(R.string.batch_edit));
        return items;
    }

    @Override
    protected void onItemClicked(PopupMenuItem item) {
        // The menu closes first, so any dialog, toast or editor appears on its own.
        dismiss();
        int id = item.getTitleId();
        if (id == R.string.new_list) {
            // Target 0: create the playlist only, as the list header's add button does.
            NewPlaylistDialog.newInstance(0).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.sort_by) {
            PlaylistSortDialog2.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.batch_edit) {
            // The user playlists are read off the main thread; the editor opens back on it.
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The read runs on the background thread so the main thread is not blocked.
                    final List<MusicSet> playlists = MusicDataManager.getInstance().getPlaylists(false);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty result shows a toast instead of opening an editor
                            // with nothing to edit.
                            if (playlists == null || playlists.isEmpty()) {
                                ToastUtil.show(activity, R.string.playlist_is_empty);
                            } else {
                                ActivityPlaylistEdit.start(activity, playlists);
                            }
                        }
                    });
                }
            });
        }
    }
}
