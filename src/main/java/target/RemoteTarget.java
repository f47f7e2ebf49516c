package target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.VideoPlayService;

/**
 * Receives the picture of a video for the remote controls (lock screen and media controls). The
 * video service shows those through its media-style notification, so the picture goes there.
 */
public class RemoteTarget extends CustomTarget<Bitmap> {
    private final VideoPlayService service;
    private final MediaItem item;

    public RemoteTarget(VideoPlayService service, MediaItem item) {
        this.service = service;
        this.item = item;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        service.setArtwork(item, resource);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
