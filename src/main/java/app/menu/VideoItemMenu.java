/*
 * Per-video popup menu whose entries depend on kind and on the storage model. Clicks route the
 * chosen MediaItem to the player, rename, hide, subtitle, delete, share or info dialogs. Cutting a
 * video first goes through runWithGiftCheck, which may show a gift dialog instead of running
 * directly. Playback actions first set a VideoController tag derived from the set and item.
 */
package app.menu;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import com.ezmusicplayer.demo.R;
import com.prisario.appwall.GiftEntity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.video.activity.VideoCutActivity;


import app.dialog.DeleteMediaDialog;
import app.dialog.MediaItemInfoDialog;
import app.dialog.MediaRenameDialog;
import app.dialog.SubtitleSettingDialog;
import app.storage.HiddenMediaHelper;
import app.storage.VideoPlayUtils;
import app.storage.VideoFileHelper;
import app.playback.MediaItemUtils;
import app.playback.VideoController;
import gift.GiftManager;
import app.giftui.GiftDialogHelper;

import java.util.ArrayList;
import java.util.List;

import app.popup.ItemPopupMenu;
import app.popup.PopupMenuItem;

public class VideoItemMenu extends ItemPopupMenu {
    /**
     * The video the menu acts on; clicks use this.item because the click handler's own parameter
     * named item is the PopupMenuItem.
     */
    private MediaItem item;
    /**
     * Full list passed to the player along with item, so playback can continue through it.
     */
    private List items;
    /**
     * Selects which entries buildItems adds; the constructor stores it before calling initView.
     */
    private int kind;
    private MediaSet mediaSet;

    public VideoItemMenu(BaseActivity activity, MediaSet mediaSet, List items, MediaItem item, int kind) {
        super(activity, false);
        this.items = items;
        this.item = item;
        this.kind = kind;
        this.mediaSet = mediaSet;
        initView();
    }

    /**
     * Looks through the gift source for an entry keyed "veditorMaker" that is not installed. If
     * one is found, the gift dialog is shown and given the runnable; if none is found, the
     * runnable runs at once.
     */
    private void runWithGiftCheck(Activity activity, final Runnable runnable) {
        GiftEntity giftEntity = (GiftEntity) GiftManager.getInstance().getGiftSource().findGift(new GiftManager.GiftSelector() {
            @Override
            public GiftEntity select(List giftItems) {
                for (GiftEntity giftItem : (List<GiftEntity>) giftItems) {
                    if (!giftItem.isInstalled() && "veditorMaker".equals(giftItem.getKey())) {
                        return giftItem;
                    }
                }
                return null;
            }
        });
        if (giftEntity != null) {
            GiftDialogHelper.showGiftDialog(activity, giftEntity, runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    protected List buildItems() {
        boolean inTmp = false;
        List<PopupMenuItem> items = new ArrayList<>();

        // inTmp is true below Android Q or when legacy external storage is in effect, and only
        // then are the hide and unhide entries added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy()) {
            inTmp = true;
        }

        // Kinds 1 and 3 build the same nine-entry list, or eight without hide. Kind 2 offers play,
        // the optional unhide, delete and info. Any other kind gets an empty list.
        if (kind == 1) {
            items.add(PopupMenuItem.create(R.string.video_play_2));
            items.add(PopupMenuItem.create(R.string.video_play_as_audio));
            items.add(PopupMenuItem.create(R.string.video_rename));
            items.add(PopupMenuItem.create(R.string.video_cut_video));
            if (inTmp) {
                items.add(PopupMenuItem.create(R.string.video_hide_video));
            }
            items.add(PopupMenuItem.create(R.string.video_subtitle));
            items.add(PopupMenuItem.create(R.string.delete));
            items.add(PopupMenuItem.create(R.string.video_share));
            items.add(PopupMenuItem.create(R.string.video_video_info));
            return items;
        }

        if (kind == 2) {
            items.add(PopupMenuItem.create(R.string.video_play_2));
            if (inTmp) {
                items.add(PopupMenuItem.create(R.string.video_clean_hide));
            }
            items.add(PopupMenuItem.create(R.string.delete));
            items.add(PopupMenuItem.create(R.string.video_video_info));
            return items;
        }

        if (kind == 3) {
            items.add(PopupMenuItem.create(R.string.video_play_2));
            items.add(PopupMenuItem.create(R.string.video_play_as_audio));
            items.add(PopupMenuItem.create(R.string.video_rename));
            items.add(PopupMenuItem.create(R.string.video_cut_video));
            if (inTmp) {
                items.add(PopupMenuItem.create(R.string.video_hide_video));
            }
            items.add(PopupMenuItem.create(R.string.video_subtitle));
            items.add(PopupMenuItem.create(R.string.delete));
            items.add(PopupMenuItem.create(R.string.video_share));
            items.add(PopupMenuItem.create(R.string.video_video_info));
            return items;
        }
        return items;
    }


    @Override
    protected void onItemClicked(PopupMenuItem item) {
        dismiss();

        int id = item.getTitleId();
        if (id == R.string.video_play_2) {
            // The controller tag is set before the opener runs, from the set and the tapped video;
            // play and play-as-audio both pass the whole list and start at that video.
            VideoController.getInstance().setTag(VideoPlayUtils.getParentPath(mediaSet, this.item));
            VideoPlayOpener.doVideoItemClicked(activity, items, this.item);
        } else if (id == R.string.video_play_as_audio) {
            VideoController.getInstance().setTag(VideoPlayUtils.getParentPath(mediaSet, this.item));
            VideoPlayOpener.doVideoAsAudioClicked(activity, items, this.item);
        } else if (id == R.string.video_rename) {
            MediaRenameDialog.showRenameVideoDialog(activity, this.item);
        } else if (id == R.string.video_cut_video) {
            runWithGiftCheck(activity, new Runnable() {
                @Override
                public void run() {
                    // Any current playback is stopped before the cut screen opens.
                    if (VideoController.getInstance().isPlaying()) {
                        VideoController.getInstance().stopPlayback();
                    }
                    VideoCutActivity.start(activity, VideoItemMenu.this.item);
                }
            });
        } else if (id == R.string.video_hide_video) {
            MediaRenameDialog.showHideVideoDialog(activity, this.item, 1, false);
        } else if (id == R.string.video_subtitle) {
            SubtitleSettingDialog.newInstance(this.item).show(((BaseActivity) activity).getSupportFragmentManager(), null);
        } if (id == R.string.delete) {
            DeleteMediaDialog.newInstanceForItem(this.item, false).show(((BaseActivity) activity).getSupportFragmentManager(), null);
        } else if (id == R.string.video_share) {
            VideoFileHelper.shareVideo(activity, this.item.getPath());
        } else if (id == R.string.video_video_info) {
           // The info dialog's flag is true only for kind 2.
           MediaItemInfoDialog.newInstance(this.item, kind == 2).show(((BaseActivity) activity).getSupportFragmentManager(), null);
        } else if (id == R.string.video_clean_hide) {
            // Unhide takes a list, so the single video is wrapped with singletonList.
            HiddenMediaHelper.unhideMedia(activity, MediaItemUtils.singletonList(this.item), 1);
        }

    }

}
