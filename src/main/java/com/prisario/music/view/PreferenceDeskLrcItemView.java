package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;

import app.music.MusicPreferences;
import permission.FloatWindowPermission;

/**
 * The settings row of the desktop lyrics. Its switch shows them as on only while they are turned
 * on and the app may still draw over other apps; refresh reads both again.
 */
public class PreferenceDeskLrcItemView extends PreferenceItemView {

    public PreferenceDeskLrcItemView(Context context) {
        this(context, null);
    }

    public PreferenceDeskLrcItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor has neither the stored settings nor the permission check.
        if (!isInEditMode()) {
            refresh();
        }
    }

    public void refresh() {
        // The permission can be taken away outside the app, so the stored setting alone could show
        // on when lyrics cannot be drawn.
        setSelected(MusicPreferences.getInstance().isShowDesktopLyrics()
                && FloatWindowPermission.hasPermission(getContext()));
    }
}
