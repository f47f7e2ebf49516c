/*
 * Popup menu for one media folder (MediaSet) offering play, rename and delete. Play queries the
 * folder's items on the background executor, then posts back through MainHandler to the main
 * thread to show a toast or open the player. Rename and delete hand the set to their dialogs
 * directly.
 */
package app.menu;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.activity.base.BaseActivity;

import app.db.MediaDao;
import app.dialog.DeleteMediaDialog;
import app.dialog.MediaRenameDialog;
import app.storage.VideoPlayUtils;
import executor.BackgroundExecutor;
import util.MainHandler;
import util.ToastUtil;
import app.playback.VideoController;

import java.util.ArrayList;
import java.util.List;

import app.popup.ItemPopupMenu;
import app.popup.PopupMenuItem;

public class MediaSetMenu extends ItemPopupMenu {
    private MediaSet mediaSet;

    public MediaSetMenu(BaseActivity activity, MediaSet mediaSet) {
        super(activity, false);
        this.mediaSet = mediaSet;
        // mediaSet is assigned before initView, so it is already set when the view is built.
        initView();
    }

    @Override
    protected List buildItems() {
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.create(R.string.video_play_2));
        items.add(PopupMenuItem.create(R.string.video_rename));
        items.add(PopupMenuItem.create(R.string.delete));
        return items;
    }

    @Override
    protected void onItemClicked(PopupMenuItem item) {
        dismiss();
        int id = item.getTitleId();
        if (id == R.string.video_play_2) {
            // The database query runs on the background executor; only the resulting list crosses
            // to the main thread through the posted Runnable.
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final List<MediaItem> mediaItems = MediaDao.getSetItems(1, mediaSet, true);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty folder shows a toast and returns early, so the get(0) below
                            // is never reached with an empty list.
                            if (mediaItems.isEmpty()) {
                                ToastUtil.show(activity, R.string.list_is_empty);
                                return;
                            }
                            // The controller tag is set from the parent path of the set and its
                            // first item before playback opens at index 0. For example, for a
                            // folder with three videos, play starts from the first and the other
                            // two follow in the list passed to the opener.
                            VideoController.getInstance().setTag(VideoPlayUtils.getParentPath(mediaSet, mediaItems.get(0)));
                            VideoPlayOpener.doVideoItemClicked(activity, mediaItems, 0);
                        }
                    });

                }
            });


        } else if (id == R.string.video_rename) {
            // Rename and delete act on the whole set, not on single items.
            MediaRenameDialog.showRenameFolderDialog(activity, mediaSet);
        } else if (id == R.string.delete) {
            DeleteMediaDialog.newInstanceForSet(mediaSet).show(((BaseActivity) activity).getSupportFragmentManager(), null);
        }


    }

}
