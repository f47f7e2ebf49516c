/*
 * Confirms a reset: it closes all open dialogs, resets the audio session, then redraws every
 * equalizer control except the volume bar.
 */
package com.prisario.music.activity;

import android.content.DialogInterface;

import audio.AudioSessionManager;
import cache.AlertDialogWrapper;

class ResetConfirmListener implements DialogInterface.OnClickListener {

    final MenuItemClickListener listener;

    ResetConfirmListener(MenuItemClickListener menuItemClickListener) {
        this.listener = menuItemClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialogWrapper.dismissAll();
        AudioSessionManager.getInstance().reset();
        listener.activity.updateAllControls(false);
    }
}
