package com.prisario.music.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import com.prisario.music.entity.MusicSet;

import app.player4.AudioController;

import executor.BackgroundExecutor;

import skin.Theme;
import skin.ThemeManager;

/**
 * Base of the music and video screens. It adds to BMusicActivity a background load (refreshData
 * or onParamsChanged run loadData off the main thread and hand the result to onDataLoaded while
 * the screen lives), the app events sent through AudioController (postEvent, onEvent), a theme
 * listener the screen can register with the skin engine, and the result launchers dialogs use.
 */
public abstract class BaseActivity extends BMusicActivity {

    /**
     * The launcher code of the song picker, which adds songs to the MusicSet it is launched with.
     */
    private static final int LAUNCHER_SELECT_MUSIC = 100;

    /**
     * Held here because the skin engine holds its listeners weakly; it lives as long as the screen.
     */
    private final ThemeManager.OnThemeChangedListener themeListener = new ThemeManager.OnThemeChangedListener() {
        @Override
        public void onThemeChanged(Theme theme) {
            // The skin engine can still call this after the screen is destroyed, when its views
            // must no longer be touched.
            if (!isDestroyed()) {
                applyTheme(theme);
            }
        }
    };

    // Registered while the screen is constructed, as the result API requires; the picker saves
    // the chosen songs itself, so nothing is left to do with its result.
    private final ActivityResultLauncher<MusicSet> selectMusicLauncher =
            registerForActivityResult(new SelectMusicContract(), result -> {
            });

    @Override
    public boolean isSkinEnabled() {
        return true;
    }

    /**
     * The listener that restyles this screen on a theme change, for ThemeManager.addListener.
     */
    public ThemeManager.OnThemeChangedListener getThemeListener() {
        return themeListener;
    }

    /**
     * The launcher registered under code, or null when there is none: 100 opens the song picker
     * for a MusicSet.
     */
    @Override
    public ActivityResultLauncher getResultLauncher(int code) {
        // Code 100 gives the song picker launcher; any other code is looked up by BMusicActivity.
        if (code == LAUNCHER_SELECT_MUSIC) {
            return selectMusicLauncher;
        }
        return super.getResultLauncher(code);
    }

    /**
     * True when dialogs shown over this screen take over its window options (full screen).
     */
    public boolean isDialogOptionEnabled() {
        return isFullScreen();
    }

    /**
     * Whether the screen shows an ad banner; screens whose content fills the window say no.
     */
    protected boolean shouldShowBanner() {
        return true;
    }

    /**
     * Called by a fragment of this screen once its view is laid out, so the screen can attach
     * its shared views (index bar, floating button) to it.
     */
    public void onFragmentViewReady() {
    }

    /**
     * Sends event to every screen and fragment listening to the player, on the main thread; they
     * get it in onEvent (screens) or onDataChanged.
     */
    public void postEvent(Object event) {
        AudioController.getInstance().notifyListeners(event);
    }

    @Override
    public void onDataChanged(Object data) {
        // Player data changes arrive as screen events, so a subclass only needs to override
        // onEvent.
        onEvent(data);
    }

    /**
     * An event sent with postEvent or AudioController.notifyListeners.
     */
    public void onEvent(Object event) {
    }

    /**
     * Loads the screen's data again with no parameter.
     */
    public void refreshData() {
        // A null param means "no parameter"; loadData and onDataLoaded receive it as null.
        onParamsChanged(null);
    }

    /**
     * Loads the screen's data for param: loadData(param) runs off the main thread and its result
     * goes to onDataLoaded(param, result) unless the screen is gone by then.
     */
    protected void onParamsChanged(final Object param) {
        // Earlier calls are not cancelled; each posts its own result.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Skips the load when the screen was destroyed before the task started.
                if (isDestroyed()) {
                    return;
                }
                // Runs on the background executor, so loadData must not touch views.
                final Object result = loadData(param);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread because the screen can be destroyed
                        // while loadData runs.
                        if (!isDestroyed()) {
                            onDataLoaded(param, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs off the main thread and returns the data for param.
     */
    protected Object loadData(Object param) {
        return null;
    }

    /**
     * Shows the data loadData returned for param, on the main thread.
     */
    protected void onDataLoaded(Object param, Object result) {
    }

    /**
     * Opens the song picker for a MusicSet and hands back the set when songs were added.
     */
    private static final class SelectMusicContract extends ActivityResultContract<MusicSet, MusicSet> {
        @Override
        public Intent createIntent(Context context, MusicSet set) {
            // Named rather than referenced, so this base does not depend on one of its screens.
            Intent intent = new Intent().setClassName(context, "com.prisario.music.activity.ActivityMusicSelect");
            // This key must match the one parseResult reads and the one the picker uses.
            intent.putExtra("KEY_MUSIC_SET", set);
            return intent;
        }

        @Override
        public MusicSet parseResult(int resultCode, Intent intent) {
            // A cancelled picker or a missing intent yields null; the registered callback ignores
            // the result anyway.
            if (resultCode != Activity.RESULT_OK || intent == null) {
                return null;
            }
            return intent.getParcelableExtra("KEY_MUSIC_SET");
        }
    }
}
