/*
 * Gives VideoController a one-clip queue, starts VideoPlayService with ACTION_UPDATE_NOTIFICATION,
 * and reads the foreground notification Robolectric recorded. The title must be the clip's title
 * and the text its duration as minutes and seconds. Every action's PendingIntent must point back
 * at the service with the previous, play/pause, next and stop actions, in that order.
 */
package com.prisario.mediaplayer.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.prisario.mediaplayer.entity.MediaItem;

import app.playback.VideoController;
import util.AppHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * The video notification as the service builds it through the reflect notify binder: the video's
 * name and length, and buttons that send their commands back to the service.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayServiceTest {

    @Test
    public void theNotificationShowsTheVideoAndItsButtonsCommandTheService() {
        Context context = RuntimeEnvironment.getApplication();
        // AppHolder gets the application before the controller and service use it.
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        MediaItem clip = new MediaItem();
        clip.setTitle("Clip");
        // 65000 ms is 65 s, one minute five seconds, which the notification text shows as "01:05".
        clip.setDuration(65000);
        clip.setPath("/sdcard/Movies/clip.mp4");
        // The queue is set before the service is created, so the notification is built from this
        // clip.
        VideoController.getInstance().setMusicWithState(new ArrayList<>(List.of(clip)), 0, 0);

        ServiceController<VideoPlayService> service = Robolectric.buildService(VideoPlayService.class,
                new Intent(context, VideoPlayService.class).setAction(VideoPlayService.ACTION_UPDATE_NOTIFICATION));
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, delivering the update
        // action from the Intent.
        service.create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Clip", notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString());
        assertEquals("01:05", notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        List<String> actions = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            // getSavedIntent returns the Intent wrapped in the button's PendingIntent, which shows
            // what tapping it sends.
            Intent sent = shadowOf(action.actionIntent).getSavedIntent();
            assertEquals(VideoPlayService.class.getName(), sent.getComponent().getClassName());
            actions.add(sent.getAction());
        }
        assertEquals(List.of(VideoPlayService.ACTION_PREVIOUS, VideoPlayService.ACTION_PLAY_PAUSE,
                VideoPlayService.ACTION_NEXT, VideoPlayService.ACTION_STOP), actions);
    }
}
