/*
 * Turns home-screen widget click broadcasts into commands on the shared AudioController instance.
 * A broadcast with no action picks a queue row by the index in EXTRA_DATA. Every other known
 * action plays, skips, flips random mode, steps loop mode, toggles the favourite or cycles the
 * widget background. Unknown actions are ignored.
 */
package com.prisario.music.model.player.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.player4.AudioController;
import app.widget.WidgetUtils;

import playmode.PlayMode;

/**
 * Receives the clicks of the home-screen widgets (see BaseAppWidget2) and runs them through
 * AudioController. A click on a row of the list widget comes with no action and the row's queue
 * index in EXTRA_DATA.
 */
public class WidgetClickEventReceiver extends BroadcastReceiver {
    /**
     * The play/pause, previous and next strings are the same values as MusicPlayService's matching
     * actions.
     */
    public static final String ACTION_PLAY_PAUSE = "music_action_play_pause";
    public static final String ACTION_PREVIOUS = "music_action_previous";
    public static final String ACTION_NEXT = "music_action_next";
    public static final String ACTION_MODE_RANDOM = "ACTION_MODE_RANDOM";
    public static final String ACTION_MODE_LOOP = "ACTION_MODE_LOOP";
    public static final String ACTION_FAVOURITE = "opraton_action_change_favourite";
    public static final String ACTION_CHANGE_SKIN = "music_action_change_widget_skin";
    public static final String EXTRA_DATA = "music_action_data";

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioController controller = AudioController.getInstance();
        String action = intent.getAction();
        if (action == null) {
            // A missing extra gives -1, which fails the lower bound, so nothing is played.
            int index = intent.getIntExtra(EXTRA_DATA, -1);
            // With a queue of 5 songs, indexes 0 to 4 are used and 5 is ignored.
            if (index >= 0 && index < controller.getQueueSize()) {
                controller.setMusicList(null, index);
            }
            return;
        }
        switch (action) {
            case ACTION_PLAY_PAUSE:
                controller.playOrPause();
                break;
            case ACTION_PREVIOUS:
                controller.previous();
                break;
            case ACTION_NEXT:
                controller.playNext();
                break;
            case ACTION_MODE_RANDOM: {
                PlayMode mode = controller.getPlayMode();
                // Only the random flag flips; the loop mode is carried over unchanged.
                int random = mode.getRandomMode() == PlayMode.RANDOM_ON ? PlayMode.RANDOM_OFF : PlayMode.RANDOM_ON;
                controller.setPlayMode(PlayMode.of(random, mode.getLoopMode()));
                break;
            }
            case ACTION_MODE_LOOP: {
                // Loop all, then loop single, then in order, then back to loop all.
                PlayMode mode = controller.getPlayMode();
                int loop;
                if (mode.getLoopMode() == PlayMode.LOOP_ALL) {
                    loop = PlayMode.LOOP_SINGLE;
                } else if (mode.getLoopMode() == PlayMode.LOOP_SINGLE) {
                    loop = PlayMode.LOOP_NONE;
                } else {
                    // Any loop value besides LOOP_ALL and LOOP_SINGLE, LOOP_NONE included, goes
                    // back to LOOP_ALL.
                    loop = PlayMode.LOOP_ALL;
                }
                controller.setPlayMode(PlayMode.of(mode.getRandomMode(), loop));
                break;
            }
            case ACTION_FAVOURITE:
                // The widgets are redrawn only when toggleFavorite returns true.
                if (controller.toggleFavorite(controller.getCurrentMusic())) {
                    controller.updateWidget();
                }
                break;
            case ACTION_CHANGE_SKIN:
                // A missing EXTRA_DATA passes 0; the widgets are redrawn after every skin change.
                WidgetUtils.cycleBgStyle(intent.getIntExtra(EXTRA_DATA, 0));
                controller.updateWidget();
                break;
            default:
                break;
        }
    }
}
