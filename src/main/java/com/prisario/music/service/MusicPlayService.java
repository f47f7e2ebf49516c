package com.prisario.music.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.player4.AudioController;
import app.widget.MediaSessionManager;

import notifier.PlayerNotifier;

import util.AppHolder;

/**
 * The foreground service that keeps music playing with no screen open. It shows the music
 * notification (in the foreground while playing, dismissable while paused) and runs the
 * commands sent to it: refresh the notification, exit, and the notification's buttons.
 */
public class MusicPlayService extends ForegroundPlayService {
    public static final String ACTION_UPDATE_NOTIFICATION = "ACTION_UPDATE_NOTIFICATION";
    public static final String ACTION_EXIT = "opraton_action_exit";
    public static final String ACTION_PLAY_PAUSE = "music_action_play_pause";
    public static final String ACTION_NEXT = "music_action_next";
    public static final String ACTION_PREVIOUS = "music_action_previous";
    public static final String ACTION_STOP = "music_action_stop";

    private static final String TAG = "MusicPlayService";
    /**
     * The flag is written in onCreate and onDestroy and read by the static start methods.
     */
    private static volatile boolean running;

    public static boolean isRunning() {
        return running;
    }

    /**
     * Sends a command to the service, starting it if it is not running. A start from the
     * background that the system refuses is logged and dropped.
     */
    public static void startCommand(Context context, String action) {
        // Whether the service is running decides between a foreground start and a plain start.
        sendCommand(context, MusicPlayService.class, action, running, TAG);
    }

    /**
     * A PendingIntent that sends the action to the service, for notification buttons.
     */
    public static PendingIntent createActionIntent(Context context, String action) {
        return actionIntent(context, MusicPlayService.class, action);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        MediaSessionManager.getInstance().activate();
        AppHolder.getInstance().onServiceChanged(AppHolder.SERVICE_CREATED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action only refreshes the notification.
        String action = intent == null ? null : intent.getAction();
        AudioController controller = AudioController.getInstance();
        if (ACTION_EXIT.equals(action)) {
            // Exit returns before showNotification, so the notification is not posted again.
            exit();
            return START_NOT_STICKY;
        }
        if (ACTION_PLAY_PAUSE.equals(action)) {
            controller.playOrPause();
        } else if (ACTION_NEXT.equals(action)) {
            controller.playNext();
        } else if (ACTION_PREVIOUS.equals(action)) {
            controller.previous();
        } else if (ACTION_STOP.equals(action)) {
            controller.stop(false);
            exit();
            return START_NOT_STICKY;
        }
        // Every command that does not exit ends here, including ACTION_UPDATE_NOTIFICATION. This
        // is what calls startForeground after a foreground start.
        showNotification(controller);
        // After the system kills it, the service is not recreated.
        return START_NOT_STICKY;
    }

    /**
     * Foreground while playing; while paused the notification stays but can be swiped away.
     */
    private void showNotification(AudioController controller) {
        boolean playing = controller.isPlaying();
        MediaSessionManager.getInstance().setPlaying(playing);
        Notification notification = PlayerNotifier.getInstance().buildNotification(this, controller.getCurrentMusic(), playing);
        showForeground(PlayerNotifier.NOTIFICATION_ID, notification, playing, TAG);
    }

    @Override
    public void onDestroy() {
        // The flag is cleared first, so a command sent during teardown starts the service again as
        // foreground.
        running = false;
        removeForeground();
        AppHolder.getInstance().onServiceChanged(AppHolder.SERVICE_DESTROYED);
        super.onDestroy();
    }

}
