package target;

import android.graphics.drawable.Drawable;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.VideoPlayService;

/**
 * Receives the picture of a video for the remote controls (lock screen and media controls). The
 * video service shows those through its media-style notification, so the picture goes there, as
 * with NotificationTarget.
 */
public class RemoteTarget extends NotificationTarget {

    /**
     * Same target as NotificationTarget, except that a failed load leaves the picture already
     * shown.
     */
    public RemoteTarget(VideoPlayService service, MediaItem item) {
        super(service, item);
    }

    /**
     * A failed load leaves the notification's picture as it is.
     */
    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }
}
