package com.prisario.mediaplayer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.service.ForegroundPlayService;
import com.prisario.video.activity.VideoPlayActivity;

import app.playback.VideoController;

import common.ReflectUtil;

import notification.MusicNotifyBinder;

import util.DialogDataStore;

/**
 * The foreground service that keeps a video (or a video played as audio) going with no player
 * screen open. It shows the video notification (in the foreground while playing, dismissable
 * while paused) and runs the commands sent to it: refresh the notification, exit, and the
 * notification's buttons.
 */
public class VideoPlayService extends ForegroundPlayService {
    public static final String ACTION_UPDATE_NOTIFICATION = "ACTION_UPDATE_NOTIFICATION";
    public static final String ACTION_EXIT = "opraton_action_exit";
    public static final String ACTION_PLAY_PAUSE = "music_action_play_pause";
    public static final String ACTION_NEXT = "music_action_next";
    public static final String ACTION_PREVIOUS = "music_action_previous";
    public static final String ACTION_STOP = "music_action_stop";

    private static final String TAG = "VideoPlayService";
    private static final String CHANNEL_ID = "video_playback";
    private static final int NOTIFICATION_ID = 0x7669;
    /**
     * Volatile so that isRunning on other threads sees the writes made in onCreate and onDestroy.
     */
    private static volatile boolean running;

    private MediaItem artworkItem;
    private Bitmap artwork;
    private MusicNotifyBinder notifyBinder;

    /**
     * Loads the artwork of the item shown in the remote session and in the notification.
     */
    public interface TargetLoader {
        void loadRemoteImage(VideoPlayService playService, MediaItem mediaItem);

        void loadNotificationImage(VideoPlayService playService, MediaItem mediaItem);
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Sends a command to the service, starting it if it is not running. A start from the
     * background that the system refuses is logged and dropped.
     */
    public static void startCommand(Context context, String action) {
        // The running flag is passed along so the decision to start the service follows the
        // service's own state.
        sendCommand(context, VideoPlayService.class, action, running, TAG);
    }

    /**
     * Shows the loaded picture of the item as the notification's large icon while that item is
     * current; a null bitmap falls back to the default picture.
     */
    public void setArtwork(MediaItem item, Bitmap bitmap) {
        // The picture is kept even when it is not posted now, so a later build for this item uses
        // it.
        artworkItem = item;
        artwork = bitmap;
        VideoController controller = VideoController.getInstance();
        // Posts only while running and while the item is still current, so a late picture for an
        // earlier item is not shown.
        if (running && item != null && item.equals(controller.getCurrentItem())) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.notify(NOTIFICATION_ID, buildNotification(item, controller.isPlaying()));
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        // Created by class name; renaming that class without changing this string breaks creation.
        notifyBinder = (MusicNotifyBinder) ReflectUtil.newInstance("com.prisario.mediaplayer.reflect.VideoNotifyMusicBinder");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as no action, and the notification is only refreshed.
        String action = intent == null ? null : intent.getAction();
        VideoController controller = VideoController.getInstance();
        // Returns before showNotification so that nothing is posted after exiting.
        if (ACTION_EXIT.equals(action)) {
            exit();
            return START_NOT_STICKY;
        }
        if (ACTION_PLAY_PAUSE.equals(action)) {
            controller.togglePlayPause();
        } else if (ACTION_NEXT.equals(action)) {
            controller.playNext();
        } else if (ACTION_PREVIOUS.equals(action)) {
            controller.playPrevious();
        } else if (ACTION_STOP.equals(action)) {
            // Stopping ends by sending the exit command back here.
            controller.stopAndClose();
        }
        // Every other action, including ACTION_UPDATE_NOTIFICATION and unknown ones, ends by
        // refreshing the notification.
        showNotification(controller);
        return START_NOT_STICKY;
    }

    /**
     * Foreground while playing; while paused the notification stays but can be swiped away.
     */
    private void showNotification(VideoController controller) {
        boolean playing = controller.isPlaying();
        MediaItem item = controller.getCurrentItem();
        Notification notification = buildNotification(item, playing);
        showForeground(NOTIFICATION_ID, notification, playing, TAG);
        // The item's picture is loaded once per item; it arrives through setArtwork.
        if (!item.equals(artworkItem)) {
            artworkItem = item;
            // Cleared so the previous item's picture is not shown while the new one loads.
            artwork = null;
            TargetLoader loader = (TargetLoader) ReflectUtil.newInstance("com.prisario.mediaplayer.reflect.VideoServiceTargetLoader");
            if (loader != null) {
                loader.loadNotificationImage(this, item);
            }
        }
    }

    /**
     * The item's name and length, and previous, play or pause, next and close buttons, as the
     * reflect notify binder gives them; a tap opens the player screen without starting playback.
     */
    private Notification buildNotification(MediaItem item, boolean playing) {
        // From Android O a notification needs its channel to exist before it is posted.
        createChannel();
        MusicNotifyBinder binder = notifyBinder;
        binder.setMediaItem(item);
        binder.setPlaying(playing);
        Intent playerIntent = new Intent(this, VideoPlayActivity.class);
        playerIntent.putExtra("KEY_AUTO_PLAY", false);
        // Needed to start an activity from a service context.
        playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, playerIntent, DialogDataStore.getPendingIntentFlags());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(binder.getSmallIconRes())
                .setLargeIcon(artwork != null && item.equals(artworkItem) ? artwork
                        : BitmapFactory.decodeResource(getResources(), binder.getImageDefaultResource(0)))
                .setContentTitle(binder.getTitle())
                .setContentText(binder.getArtist())
                .setContentIntent(contentIntent)
                .setDeleteIntent(binder.getStopIntent(this))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setOngoing(playing)
                .addAction(R.drawable.vector_notify_previous, getString(R.string.notify_previous),
                        binder.getPreviousIntent(this))
                .addAction(binder.isPlaying() ? R.drawable.vector_notify_pause : R.drawable.vector_notify_play,
                        getString(binder.isPlaying() ? R.string.notify_pause : R.string.notify_play),
                        binder.getPlayPauseIntent(this))
                .addAction(R.drawable.vector_notify_next, getString(R.string.notify_next),
                        binder.getNextIntent(this))
                .addAction(R.drawable.vector_notify_close, getString(R.string.notify_close),
                        binder.getStopIntent(this));
        // The compact view shows previous, play or pause, and next; close appears only when the
        // notification is expanded.
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2));
        return builder.build();
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when it is missing, so it is made once.
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel_playback), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        // Cleared first so that setArtwork calls made during teardown do not post again.
        running = false;
        removeForeground();
        super.onDestroy();
    }

}
