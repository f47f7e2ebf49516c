/*
 * Base for music bottom sheets that are themed from the current skin and follow the player: once
 * the view exists it is styled and registered with AudioController, and it is unregistered when
 * the view is torn down. The player callbacks are empty, so subclasses override only the events
 * they need.
 */
package app.dialog2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;

import app.sheet.BottomSheetFragment;
import app.player4.AudioController;
import skin.ItemClickHandler;
import skin.Theme;
import skin.ThemeManager;

public abstract class MusicSheetFragment extends BottomSheetFragment<BMusicActivity> implements ItemClickHandler, PlayerCallback {
    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    public boolean isLightTheme() {
        return ThemeManager.getInstance().getCurrentTheme().isLightTheme();
    }

    @Override
    public final boolean isDialog() {
        return true;
    }

    @Override
    public void onDataChanged(Object obj) {
    }

    @Override
    public void onPlayModeChanged() {
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
    }

    @Override
    public void onPlayListChanged() {
    }

    @Override
    public void onMusicChanged(Music music) {
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        // Handles no tags; subclasses claim the tags they style and return true for them.
        return false;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getCurrentTheme().getDialogBackground();
    }

    public void onDestroyView() {
        // Unregistered before super so no player event reaches a sheet whose view is being torn
        // down.
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
        AudioController.getInstance().addListener(this);
    }

    @Override
    public void applyTheme(Theme theme) {
        // contentView is the sheet's content, so nothing is styled before createContentView has
        // run.
        if (contentView != null) {
            ThemeManager.getInstance().applyTheme(contentView, theme, this);
        }
    }
}
