/*
 * Reads and writes two boolean intent extras that mark a video start and a full-screen entry,
 * builds display strings for titles and counts, judges whether an item is new or currently
 * playing, and opens the single-video player for a path. Each setter pairs with a getter on the
 * same key; setting false removes the key rather than storing false, and the getters' false
 * default covers both cases. playSingleVideo first looks the path up through MediaDao and only
 * builds a minimal item when none is found, then hands it to VideoPlayOpener.
 */
package app.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;

import app.db.MediaDao;
import app.playback.VideoController;
import settings.SettingsManager;
import util.FileUtils;

import java.util.List;

public abstract class VideoPlayUtils {

    public static boolean isVideoStart(Intent intent) {
        if (intent != null) {
            // A missing extra and a null intent both read as false.
            return intent.getBooleanExtra("VideoStartFlag", false);
        }
        return false;
    }

    /**
     * The title serves as the display name; the file extension is appended only when the
     * setting is on.
     */
    public static String getDisplayName(MediaItem mediaItem) {
        if (SettingsManager.getInstance().isShowSuffix()) {
            return mediaItem.getTitle() + FileUtils.getExtension(mediaItem.getPath(), true);
        }
        return mediaItem.getTitle();
    }

    public static String getParentPath(MediaSet mediaSet, MediaItem mediaItem) {
        if (mediaSet == null) {
            return FileUtils.getParentPath(mediaItem.getPath());
        }
        return FileUtils.getParentPath(mediaItem.getPath());
    }

    public static String getVideoCountText(Context context, int count) {
        // A count of 1 uses a singular string without arguments; any other count, 0 included, is
        // formatted into the plural string as text.
        if (count == 1) {
            return context.getString(R.string.video_list_video_count);
        }
        return context.getString(R.string.video_list_videos_count, String.valueOf(count));
    }

    public static String getSelectedCountText(Context context, int count) {
        if (count == 1) {
            // Both branches pass the count as a format argument; only the resource differs for 1.
            return context.getString(R.string.video_select_media, 1);
        }
        return context.getString(R.string.video_select_medias, Integer.valueOf(count));
    }


    public static boolean isEnterFullScreen(Intent intent) {
        if (intent != null) {
            return intent.getBooleanExtra("enterFullScreen", false);
        }
        return false;
    }

    /**
     * Added (modified) within the last day and never played.
     */
    public static boolean isRecentlyAdded(MediaItem mediaItem) {
        // 86400000 ms is 24 hours: an item modified 23 hours ago with last play time 0 qualifies,
        // one modified 25 hours ago does not.
        return mediaItem.getDateModified() + 86400000 > System.currentTimeMillis() &&
                mediaItem.getLastPlayTime() == 0;
    }

    /**
     * Compares by path with the controller's current item, or at id -1 with the first item of set
     * -2; an empty set gives false.
     */
    public static boolean isCurrentlyPlaying(MediaItem mediaItem) {
        String twoPlayListItem;
        MediaItem currentItem = VideoController.getInstance().getCurrentItem();
        if (currentItem.getId() == -1) {
            List<MediaItem> setItems = MediaDao.getSetItems(1, new MediaSet(-2), false);
            if (setItems.isEmpty()) {
                return false;
            }
            twoPlayListItem = setItems.get(0).getPath();
        } else {
            twoPlayListItem = VideoController.getInstance().getCurrentItem().getPath();
        }
        return mediaItem.getPath().equals(twoPlayListItem);
    }

    /**
     * Storing true or removing the key means a false flag leaves no extra behind; a null intent is
     * ignored.
     */
    public static void setEnterFullScreen(Intent intent, boolean enterFullScreen) {
        if (intent != null) {
            if (enterFullScreen) {
                intent.putExtra("enterFullScreen", true);
            } else {
                intent.removeExtra("enterFullScreen");
            }
        }
    }

    /**
     * Same store-or-remove rule as setEnterFullScreen, on the VideoStartFlag key read by
     * isVideoStart.
     */
    public static void setVideoStartFlag(Intent intent, boolean flag) {
        if (intent != null) {
            if (flag) {
                intent.putExtra("VideoStartFlag", true);
            } else {
                intent.removeExtra("VideoStartFlag");
            }
        }
    }

    public static void playSingleVideo(Activity activity, String path) {
        MediaItem mediaItem = MediaDao.getMediaItem(path);
        if (mediaItem == null) {
            // the file is not in the library yet: build an item from its path
            mediaItem = new MediaItem();
            // Only the path, show flag and display name are filled in; all other fields keep the
            // MediaItem defaults.
            mediaItem.setId(-6);
            mediaItem.setPath(path);
            mediaItem.setShow(1);
            mediaItem.setTitle(FileUtils.getTitleFromPath(path));
        }
        // Starts the player; on Android P and later the transition animation is turned off right
        // after the launch.
        VideoPlayOpener.singleVideoPlayActivity(activity, mediaItem);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.overridePendingTransition(0, 0);
        }
    }

}
