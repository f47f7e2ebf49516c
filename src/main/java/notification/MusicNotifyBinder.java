package notification;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * What a playback notification shows for the current item: icons, picture, texts, play state
 * and the PendingIntents of its buttons.
 */
public interface MusicNotifyBinder {

    /**
     * A resource ID is used, since the status-bar icon must be a drawable, not a bitmap.
     */
    int getSmallIconRes();

    int getImageDefaultResource(int type);

    Bitmap getImageBitmap(int type);

    void setMediaItem(MediaItem item);

    MediaItem getMediaItem();

    String getTitle();

    String getArtist();

    String getAlbum();

    void setPlaying(boolean playing);

    boolean isPlaying();

    /**
     * These four intents back the notification's next, previous, play or pause, and stop buttons.
     */
    PendingIntent getNextIntent(Context context);

    PendingIntent getPreviousIntent(Context context);

    PendingIntent getPlayPauseIntent(Context context);

    PendingIntent getStopIntent(Context context);
}
