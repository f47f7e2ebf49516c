package app.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.prisario.mediaplayer.entity.MediaItem;

import util.AppHolder;
import util.Logger;

import java.io.File;

/**
 * Hands a media item's file to a MediaPlayer.
 */
public class MediaPlayerHelper {
    private MediaPlayerHelper() {
    }

    /**
     * Sets the item's path (a file, or a content: URI) as the player's data source. Returns 0 when
     * it is set, 1 when the file is missing, 2 when it exists but can't be read, 5 when the player
     * refuses it. These are the error codes the video player reports.
     */
    public static int setDataSource(MediaPlayer mediaPlayer, MediaItem item) {
        // A null path throws inside the try below and is reported as 5.
        String path = item.getPath();
        try {
            // A content: URI skips the exists and canRead checks, so any failure to open it comes
            // back as 5.
            if (path.startsWith("content:")) {
                Context context = AppHolder.getInstance().getContext();
                mediaPlayer.setDataSource(context, Uri.parse(path));
                return 0;
            }
            File file = new File(path);
            if (!file.exists()) {
                return 1;
            }
            if (!file.canRead()) {
                return 2;
            }
            mediaPlayer.setDataSource(file.getAbsolutePath());
            return 0;
        } catch (Exception e) {
            Logger.error("MediaPlayerHelper", e);
            return 5;
        }
    }
}
