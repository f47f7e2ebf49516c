/*
 * Main overflow menu of the video screens, with contents chosen by a numeric viewMode. The
 * MediaSet constructor derives the mode from the set's folder id. Clicks open screens, sub-menus
 * anchored at the same anchorView, or load the last-played video on the background executor before
 * returning to the main thread to open it.
 */
package app.menu;

import android.util.Log;

import com.ezmusicplayer.demo.R;
import com.prisario.base.activity.BActivity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.video.activity.HideVideoActivity;
import com.prisario.video.activity.VideoActivitySetting;
import com.prisario.video.activity.VideoEditActivity;
import com.prisario.video.activity.VideoSettingsActivity;
import com.lb.library.AndroidUtil;

import app.common.MediaMenuHelper;
import app.db.MediaDao;
import common.ImageUtil;
import executor.BackgroundExecutor;
import util.Logger;
import util.MainHandler;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.popup.PopupMenuBase;
import app.popup.PopupMenuItem;

public class VideoMainMenu extends PopupMenuBase {
    /**
     * Set only by the MediaSet constructor; the viewMode constructor leaves it null.
     */
    private MediaSet mediaSet;
    private int viewMode;

    public VideoMainMenu(BActivity activity, int viewMode) {
        super(activity, false);
        this.viewMode = viewMode;
        initView();
    }

    public VideoMainMenu(BActivity activity, MediaSet mediaSet) {
        super(activity, false);
        this.mediaSet = mediaSet;
        // A folder id of -1 gives mode 4; any other id gives 5.
        this.viewMode = mediaSet.getFolderId() == -1 ? 4 : 5;
        initView();
    }

    @Override
    protected List buildItems() {
        // Debug logging of the UI language, only when Logger.enabled is set.
        if (Logger.enabled)
            Log.e("PopupMainMenu", "getPopupItems:" + this.activity.getResources().getConfiguration().locale.getLanguage());
        List<PopupMenuItem> items = new ArrayList<>();
        // Modes 4, 5 and 7 share last-play, sort and settings, plus private video when
        // ImageUtil.isPrivateVideoEnabled() is true. View-as appears in 4 and 7, select in 4 and
        // 5. Mode 6 has only security settings. Any other mode yields an empty list.
        if (viewMode == 4) {
            items.add(PopupMenuItem.create(R.string.video_last_play));
            items.add(PopupMenuItem.create(R.string.video_select));
            items.add(PopupMenuItem.createSubMenu(R.string.video_view_as));
            items.add(PopupMenuItem.createSubMenu(R.string.video_sort_by));
            if (ImageUtil.isPrivateVideoEnabled()) {
                items.add(PopupMenuItem.create(R.string.video_private_video));
            }

            items.add(PopupMenuItem.create(R.string.settings));
            return items;
        }


        if (viewMode == 5) {
            items.add(PopupMenuItem.create(R.string.video_last_play));
            items.add(PopupMenuItem.create(R.string.video_select));
            items.add(PopupMenuItem.createSubMenu(R.string.video_sort_by));
            if (ImageUtil.isPrivateVideoEnabled()) {
                items.add(PopupMenuItem.create(R.string.video_private_video));
            }
            items.add(PopupMenuItem.create(R.string.settings));
            return items;
        }


        if (viewMode == 6) {
            items.add(PopupMenuItem.create(R.string.video_security_settings));
            return items;
        }

        if (viewMode == 7) {
            items.add(PopupMenuItem.create(R.string.video_last_play));
            items.add(PopupMenuItem.createSubMenu(R.string.video_view_as));
            items.add(PopupMenuItem.createSubMenu(R.string.video_sort_by));
            if (ImageUtil.isPrivateVideoEnabled()) {
                items.add(PopupMenuItem.create(R.string.video_private_video));
            }
            items.add(PopupMenuItem.create(R.string.settings));
            return items;
        }

        return items;
    }

    @Override
    protected void onItemClicked(PopupMenuItem item) {
        dismiss();
        int i2 = item.getTitleId();
        if (i2 == R.string.video_last_play) {
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Reads the items of the set built with id -2; the first entry becomes the
                    // video to resume.
                    final List<MediaItem> items = MediaDao.getSetItems(1, new MediaSet(-2), true);
                    if (items.isEmpty()) {
                        ToastUtil.show(activity, R.string.video_none_last_play_video);
                        return;
                    }
                    final MediaItem mediaItem = items.get(0);
                    // The play list is built on the background thread; only the opener call is
                    // posted to the main thread.
                    final List<MediaItem> playList = ImageUtil.getPlayList(mediaItem);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            VideoPlayOpener.doLastPlayClicked(activity, playList, mediaItem);
                        }
                    });

                }
            });

        } else if (i2 == R.string.video_select) {
            // Select is acted on only in modes 4 and 5, the modes whose list contains it.
            if (viewMode == 4 || viewMode == 5) {
                VideoEditActivity.startEditor(activity, mediaSet, -1);
            }
        } else if (i2 == R.string.video_view_as) {
            if (viewMode == 4 || viewMode == 7) {
                // The view sub-menu opens at the same anchor as this menu.
                new VideoViewMenu(activity).show(anchorView);
            }
        } else if (i2 == R.string.video_private_video) {
            HideVideoActivity.start(activity);
        } else if (i2 == R.string.video_sort_by) {
            // Modes 4 and 5 get the detailed sort menu, mode 7 the simple one; other modes ignore
            // the click.
            if (viewMode == 4 || viewMode == 5) {
                MediaMenuHelper.showDetailMenu(activity, anchorView);
            } else if (viewMode == 7) {
                MediaMenuHelper.showSimpleMenu(activity, anchorView);
            }
        } else if (i2 == R.string.video_security_settings) {
            VideoActivitySetting.start(activity, 3002);
        } else if (i2 == R.string.settings) {
            AndroidUtil.start(activity, VideoSettingsActivity.class);
        }
    }


}
