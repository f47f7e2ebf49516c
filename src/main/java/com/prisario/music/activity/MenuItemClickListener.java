/*
 * Handles the equalizer toolbar menu. The type item opens a type-change dialog, and once it
 * completes the presets are reloaded and the screen gets a change event through the same handler
 * the bus uses. Any other item opens a reset confirmation whose OK action is ResetConfirmListener.
 * Each click is reported as handled.
 */
package com.prisario.music.activity;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import audio.EqualizerDialogs;
import audio.EqualizerEffect;
import audio.EqualizerPresets;
import app.music.DialogFactory;
import cache.AlertDialog;

import com.ezmusicplayer.demo.R;

class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {

    final ActivityEqualizer activity;

    MenuItemClickListener(ActivityEqualizer equalizer) {
        this.activity = equalizer;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_equalizer_type) {
            EqualizerDialogs.showEqualizerTypeChange(activity, () -> {
                activity.equalizerAdapter.setPresets(EqualizerPresets.getPresets());
                // The presets are replaced before the event is sent, so the adapter refresh shows
                // the new list.
                activity.onEqualizerChanged(new EqualizerEffect.ChangeEvent(false, false, false, true));
            });
        } else {
            AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
            builder.title = activity.getString(R.string.reset);
            builder.message = activity.getString(R.string.reset_msg);
            builder.negativeText = activity.getString(R.string.cancel);
            builder.positiveText = activity.getString(R.string.ok);
            builder.positiveListener = new ResetConfirmListener(this);
            AlertDialog.show(activity, builder);
        }
        return true;
    }
}
