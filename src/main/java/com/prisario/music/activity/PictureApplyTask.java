/*
 * The main-thread step of applying a theme. A new custom theme is first registered, then the theme
 * is made current, and for a new theme the activity's list is reloaded.
 */
package com.prisario.music.activity;

import app.theme.ImageSkin;
import skin.ThemeManager;

class PictureApplyTask implements Runnable {

    private final PictureLoadTask loadTask;

    PictureApplyTask(PictureLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void run() {
        if (loadTask.reload) app.theme.ThemeManager.getInstance().addCustomTheme((ImageSkin) loadTask.colorTheme);
        ThemeManager.getInstance().setCurrentTheme(loadTask.colorTheme);
        if (loadTask.reload) loadTask.activity.refreshData();
    }
}
