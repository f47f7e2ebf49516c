package com.prisario.music.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import util.DialogDataStore;
import util.Logger;

/**
 * Base of the playback services: sending them commands, the PendingIntents of their notification
 * buttons, and holding their notification in the foreground while playing.
 */
public abstract class ForegroundPlayService extends Service {

    /**
     * Sends action to the service cls, starting it if it is not running. A start from the
     * background that the system refuses is logged under tag and dropped.
     */
    protected static void sendCommand(Context context, Class<? extends Service> cls, String action,
                                      boolean running, String tag) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        try {
            // From Android O a service that is not running must be started as foreground, and
            // showForeground then calls startForeground. A running service gets a plain
            // startService.
            if (!running && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            // The system can refuse a start from the background by throwing. The command is then
            // lost.
            Logger.error(tag, e);
        }
    }

    /**
     * A PendingIntent that sends action to the service cls, for notification buttons.
     */
    protected static PendingIntent actionIntent(Context context, Class<? extends Service> cls, String action) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        // The package keeps the intent inside this app.
        intent.setPackage(context.getPackageName());
        // The request code comes from the action, so each button gets its own PendingIntent. Two
        // actions with equal hashes would share one.
        return PendingIntent.getService(context, action.hashCode(), intent, DialogDataStore.getPendingIntentFlags());
    }

    /**
     * Shows notification in the foreground while playing; while paused it stays but can be swiped
     * away. A refusal of the system is logged under tag.
     */
    protected void showForeground(int id, Notification notification, boolean playing, String tag) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Q the media-playback type is declared with the foreground start.
                startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(id, notification);
            }
            // startForeground runs first even when paused, as a service started by
            // startForegroundService must call it. Detaching then leaves the notification up but
            // dismissable.
            if (!playing) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    stopForeground(STOP_FOREGROUND_DETACH);
                } else {
                    stopForeground(false);
                }
            }
        } catch (Exception e) {
            Logger.error(tag, e);
        }
    }

    /**
     * Leaves the foreground and removes the notification.
     */
    protected void removeForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
    }

    /**
     * Removes the notification and stops the service.
     */
    protected void exit() {
        removeForeground();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
