/*
 * Loads a media item's artwork for VideoPlayService into a RemoteTarget using the application and
 * into a NotificationTarget using the service itself, both requests without animation or
 * placeholder.
 */
package com.prisario.mediaplayer.reflect;

import androidx.annotation.Keep;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.VideoPlayService;

import target.NotificationTarget;
import target.RemoteTarget;

import image.ImageLoader;
import image.ImageRequest;

@Keep
public class VideoServiceTargetLoader implements VideoPlayService.TargetLoader {

    public VideoServiceTargetLoader() {

    }

    @Override
    public void loadRemoteImage(VideoPlayService playService, MediaItem mediaItem) {
        ImageLoader.load(playService.getApplication(), new RemoteTarget(playService, mediaItem), new ImageRequest(mediaItem).setAnimate(false).setPlaceholder(false));
    }

    @Override
    public void loadNotificationImage(VideoPlayService playService, MediaItem mediaItem) {
        ImageLoader.load(playService, new NotificationTarget(playService, mediaItem), new ImageRequest(mediaItem).setAnimate(false).setPlaceholder(false));

    }
}
