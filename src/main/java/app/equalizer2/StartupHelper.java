package app.equalizer2;

import android.app.Activity;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.activity.VideoPlayActivity;

import app.playback.VideoController;

/**
 * Opens the full-screen player for the current video when the video home is launched with the
 * enter-full-screen flag.
 */
public class StartupHelper {

    public static void start(Activity activity) {
        // With no current item, nothing is opened.
        MediaItem item = VideoController.getInstance().getCurrentItem();
        // id -1 marks the empty placeholder item: there is nothing to show
        if (item != null && item.getId() != -1) {
            VideoPlayActivity.start(activity, false);
        }
    }
}
