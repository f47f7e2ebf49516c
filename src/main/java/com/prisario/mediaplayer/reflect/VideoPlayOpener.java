/*
 * Each static entry point sets the VideoController queue and current item with a state value of 0
 * or 1, and some also choose the player surface through SurfaceOutput and open VideoPlayActivity.
 * The controller's mode decides whether a tap goes through PlayChecker and opens the activity (any
 * mode but 2) or only updates the queue (mode 2). Work that touches resources or the database,
 * such as setTag, runs inside the background task. The instance method openVideoPlayActivity only
 * forwards to VideoPlayActivity.start.
 */
package com.prisario.mediaplayer.reflect;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import app.db.MediaDao;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.activity.VideoPlayActivity;

import app.storage.VideoPlayUtils;

import util.Logger;
import util.ListUtils;

import java.util.List;

import app.player.SurfaceOutput;

import app.evronex.VideoPlayOpener2;

import music.PlayChecker;

import app.playback.VideoController;

import app.playback.MediaItemUtils;

import executor.BackgroundExecutor;

/**
 * Kept for reflection. Static entry points start list playback from various screens, then call
 * MediaDao.saveQueue on a background thread.
 */
@Keep
public class VideoPlayOpener implements VideoPlayOpener2 {

    public VideoPlayOpener() {

    }

    public static void doLastPlayClicked(final Context context, final List<MediaItem> list, final MediaItem mediaItem) {
        // The activity is started before the controller state is set, and the queue is then set
        // with state 1.
        VideoPlayActivity.start(context, true);
        // Passing null to SurfaceOutput.createSurface detaches any previous surface until the
        // activity supplies its own.
        VideoController.getInstance().applyPlayerState(SurfaceOutput.createSurface(null));
        VideoController.getInstance().setMusicAtWithState(list, mediaItem, 1);
        // setTag and saveQueue run off the caller's thread, so the tag may be applied after
        // playback has started.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            public void run() {
                VideoController.getInstance().setTag(context.getResources().getString(R.string.video_menu_last_play));
                MediaDao.saveQueue(list);
            }
        });
    }

    /**
     * Plays the video with no output surface and opens no activity, so only its audio is heard.
     */
    public static void doVideoAsAudioClicked(final Context context, final List<MediaItem> list, final MediaItem mediaItem) {
        VideoController.getInstance().setMusicAtWithState(list, mediaItem, 1);
        VideoController.getInstance().applyPlayerState(SurfaceOutput.createNoSurface());
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            public void run() {
                MediaDao.saveQueue(list);
            }
        });
    }

    public static void doVideoItemClicked(final Context context, final List<MediaItem> list, final MediaItem mediaItem) {
        int platform = VideoController.getInstance().getPlaybackState().getMode();
        if (Logger.enabled) {
            Log.e("VideoPlayOpener", "doVideoItemClicked displayPlatform:" + platform);
        }
        // Any mode but 2 runs through PlayChecker, which needs context to be an Activity
        // (otherwise the cast throws), and the queue is set with state 0 only inside the checked
        // runnable.
        if (platform != 2) {
            PlayChecker.checkAndRun((Activity) context, true, new Runnable() {
                public void run() {
                    VideoController.getInstance().setMusicAtWithState(list, mediaItem, 0);
                    VideoPlayActivity.start(context, true);
                }
            });
        } else {
            VideoController.getInstance().setMusicAtWithState(list, mediaItem, 1);
        }
        // The queue is saved whether or not PlayChecker ran its runnable.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            public void run() {
                MediaDao.saveQueue(list);
            }
        });
    }

    public static void singleVideoPlayActivity(final Context context, final MediaItem mediaItem) {
        VideoPlayActivity.start(context, true);
        VideoController.getInstance().applyPlayerState(SurfaceOutput.createSurface(null));
        // The controller gets a one-item list; the background task builds its own one-item list
        // for saving and updating.
        VideoController.getInstance().setMusicAtWithState(MediaItemUtils.singletonList(mediaItem), mediaItem, 1);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            public void run() {
                // The tag is the item's display name rather than a menu label.
                VideoController.getInstance().setTag(VideoPlayUtils.getDisplayName(mediaItem));
                List<MediaItem> items = ListUtils.toList(mediaItem);
                MediaDao.saveQueue(items);
                // Sets show to 1 and persists it only when it differs, so repeat plays skip
                // the write and the queue notification.
                if (mediaItem.getShow() != 1) {
                    mediaItem.setShow(1);
                    MediaDao.updateShow(items);
                    VideoController.getInstance().notifyMusicListChanged();
                }
            }
        });
    }

    @Override
    public void openVideoPlayActivity(Context context, boolean flag, boolean autoPlay) {
        VideoPlayActivity.start(context, autoPlay);
    }

    /**
     * Same flow as the MediaItem overload, but the current item is chosen by its index through
     * setMusicWithState, and the mode is not logged.
     */
    public static void doVideoItemClicked(final Context context, final List<MediaItem> list, final int position) {
        if (VideoController.getInstance().getPlaybackState().getMode() != 2) {
            PlayChecker.checkAndRun((Activity) context, true, new Runnable() {
                public void run() {
                    VideoController.getInstance().setMusicWithState(list, position, 0);
                    VideoPlayActivity.start(context, true);
                }
            });
        } else {
            VideoController.getInstance().setMusicWithState(list, position, 1);
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            public void run() {
                MediaDao.saveQueue(list);
            }
        });
    }
}
