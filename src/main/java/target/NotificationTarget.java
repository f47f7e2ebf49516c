/*
 * Glide target that hands a loaded video picture to the service as notification artwork, always
 * paired with the item given at construction; a failed load passes null instead.
 */
package target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.VideoPlayService;

/**
 * Receives the picture of a video and shows it in the video service's notification.
 */
public class NotificationTarget extends CustomTarget<Bitmap> {
    private final VideoPlayService service;
    /**
     * Passed back with every result, so the service receives the video each picture was loaded
     * for.
     */
    private final MediaItem item;

    public NotificationTarget(VideoPlayService service, MediaItem item) {
        this.service = service;
        this.item = item;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        service.setArtwork(item, resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // RemoteTarget overrides this to do nothing on failure.
        service.setArtwork(item, null);
    }

    /**
     * Left empty: clearing does not withdraw artwork already given to the service.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
