/*
 * Shows a warning before drive mode. Cancel goes back, while confirm turns the drive warning
 * preference off, finishes this screen and starts ActivityDriveMode. Both buttons are styled in
 * code from the current theme colour.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import app.music.MusicPreferences;

import skin.ThemeManager;

import util.DensityUtil;
import util.DrawableUtils;
import util.ViewUtils;

public class ActivityDriveRemind extends BaseActivity implements View.OnClickListener {
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        TextView cancelView = view.findViewById(R.id.drive_warning_cancel);
        View confirmView = view.findViewById(R.id.drive_warning_confirm);
        int accentColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        int radius = DensityUtil.dp2px(this, 100.0F);
        // Both buttons share one radius; cancel gets an outlined shape and confirm a filled one in
        // the theme colour.
        ViewUtils.setBackground(cancelView, DrawableUtils.createStrokeDrawable(radius, DensityUtil.dp2px(this, 2.0F), -1711276033, 872415231));
        ViewUtils.setBackground(confirmView, DrawableUtils.createRoundSelector(accentColor, 872415231, radius));
        cancelView.setTextColor(-1711276033);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_remind;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.drive_warning_cancel:
                onBackPressed();
                return;
            case R.id.drive_warning_confirm:
                // The preference is cleared before drive mode starts, so from then on
                // ActivityDriveMode.open goes straight to drive mode.
                MusicPreferences.getInstance().setDriveWarning(false);
                finish();
                AndroidUtil.start(this, ActivityDriveMode.class);
                return;
            default:
                return;
        }
    }
}
