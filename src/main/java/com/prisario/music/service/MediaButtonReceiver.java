package com.prisario.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import app.music.MusicPreferences;
import app.player4.AudioController;

import util.MainHandler;

/**
 * Media buttons (headset, Bluetooth, keyboard) for the music player. The play/pause or headset
 * button counts presses: one toggles play and pause, two play the next song, three the previous.
 */
public class MediaButtonReceiver extends BroadcastReceiver {
    private static final long CLICK_WINDOW_MS = 400;

    /**
     * The count is shared by all presses until CLICK_TASK runs and resets it.
     */
    private static int clicks;
    private static final Runnable CLICK_TASK = new Runnable() {
        @Override
        public void run() {
            // The count is read and reset before acting, so a press during the action starts a new
            // count.
            int count = clicks;
            clicks = 0;
            if (count == 1) {
                AudioController.getInstance().playOrPause();
            } else if (count == 2) {
                AudioController.getInstance().playNext();
            } else if (count >= 3) {
                AudioController.getInstance().previous();
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            handleMediaButton(context, intent);
        }
    }

    /**
     * Runs the key of a media-button intent on its key-down; repeats and other actions are
     * ignored.
     */
    public static void handleMediaButton(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the first key-down counts, so a held button or its key-up does not act again.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                dispatchMediaButton();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                AudioController.getInstance().play();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                AudioController.getInstance().pause();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                AudioController.getInstance().playNext();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                AudioController.getInstance().previous();
                break;
            default:
                break;
        }
    }

    /**
     * One press of the play/pause button. With headset control off in the settings every press
     * toggles play and pause; otherwise presses within 400 ms of each other are counted together.
     */
    public static void dispatchMediaButton() {
        // Each press cancels the pending task and restarts the 400 ms window. Presses at 0, 300
        // and 600 ms give three, acted on at 1000 ms.
        MainHandler.getInstance().removeCallbacks(CLICK_TASK);
        if (!MusicPreferences.getInstance().isHeadsetControlAllow()) {
            // Any pending count is dropped when the setting is off.
            clicks = 0;
            AudioController.getInstance().playOrPause();
            return;
        }
        clicks++;
        MainHandler.getInstance().postDelayed(CLICK_TASK, CLICK_WINDOW_MS);
    }
}
