/*
 * Builds the settings screen from five preference controllers and passes its creation, resume,
 * pause, theme changes and player events to each of them, in list order. The list is filled in
 * initViews, so until then every forwarding loop runs over an empty list and does nothing.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;

import app.music.ToolbarHelper;
import app.settings.BasePreferenceController;
import app.settings.FolderPreferenceController;
import app.settings.LibraryPreferenceController;
import app.settings.LyricPreferenceController;
import app.settings.PlaybackPreferenceController;
import app.settings.TenBandsPreferenceController;
import skin.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * The music settings screen: one section per preference controller, each binding its rows of
 * the layout; the screen passes its lifecycle, theme and player events on to them.
 */
public class SettingActivity extends BaseActivity {

    /**
     * Filled in initViews. Its order is the order in which every callback below reaches the
     * controllers.
     */
    private final List<BasePreferenceController> controllers = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        Toolbar toolbar = ToolbarHelper.setupBackToolbar(this, view);
        toolbar.setTitle(R.string.settings);
        ToolbarHelper.setupToolbar(toolbar);

        controllers.add(new LibraryPreferenceController(this));
        controllers.add(new FolderPreferenceController(this));
        controllers.add(new PlaybackPreferenceController(this));
        controllers.add(new TenBandsPreferenceController(this));
        controllers.add(new LyricPreferenceController(this));
        // Each controller gets onCreate only after the toolbar is set up and all five controllers
        // are in the list.
        for (BasePreferenceController controller : controllers) {
            controller.onCreate();
        }
    }

    @Override
    protected void onResume() {
        // super runs first, so the screen is resumed before its controllers resume.
        super.onResume();
        for (BasePreferenceController controller : controllers) {
            controller.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Controllers pause before super.onPause, the reverse of onResume, so they stop while the
        // screen is still resumed.
        for (BasePreferenceController controller : controllers) {
            controller.onPause();
        }
        super.onPause();
    }

    @Override
    public void applyTheme(Theme theme) {
        // super restyles the screen itself, then each controller restyles its own section.
        // BaseActivity's theme listener also calls this, but only while the screen is not
        // destroyed.
        super.applyTheme(theme);
        for (BasePreferenceController controller : controllers) {
            controller.onThemeChanged(theme);
        }
    }

    @Override
    public void onEvent(Object event) {
        // Reached from BaseActivity.onDataChanged for events sent with postEvent or
        // AudioController.notifyListeners; every controller gets every event.
        for (BasePreferenceController controller : controllers) {
            controller.onEvent(event);
        }
    }
}
