/*
 * The background step of applying a theme. It asks the theme, with the app context, whether it
 * should refresh; if so it passes itself to PictureApplyTask on the UI thread, otherwise it shows
 * an invalid-picture toast. The reload flag marks a newly created custom theme.
 */
package com.prisario.music.activity;

import com.ezmusicplayer.demo.R;

import app.theme.ColorTheme;
import util.ToastUtil;

class PictureLoadTask implements Runnable {
    final ActivityTheme activity;
    final ColorTheme colorTheme;
    final boolean reload;

    PictureLoadTask(ActivityTheme activity, ColorTheme colorTheme, boolean reload) {
        this.activity = activity;
        this.colorTheme = colorTheme;
        this.reload = reload;
    }

    @Override
    public void run() {
        if (colorTheme.shouldRefresh(activity.getApplicationContext())) {
            activity.runOnUiThread(new PictureApplyTask(this));
        } else {
            ToastUtil.show(activity.getApplicationContext(), R.string.invalid_picture);
        }
    }
}
