package com.prisario.base.activity;

import android.content.res.Configuration;

import util.ScreenUtil;

/**
 * Base of the centred card dialogs: a BaseDialogFragment whose window is a share of the screen
 * width (85% upright, 50% on its side) unless the dialog says otherwise.
 */
public abstract class BaseDialog<T extends BActivity> extends BaseDialogFragment<T> {

    @Override
    protected int getDialogWidth(Configuration configuration) {
        float share = ScreenUtil.isLandscape(configuration) ? 0.5f : 0.85f;
        // For example, a 1080 px wide screen gives 918 px upright, and a 1920 px wide one on its
        // side gives 960 px. context is set in onAttach.
        return (int) (ScreenUtil.getScreenWidth(context) * share);
    }
}
