package com.prisario.video.activity.base;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.video.view.PatternLockView;

import app.common.WidgetUiHelper;
import app.db.MediaScanner;
import app.event.MainThreadBus;

import skin.ItemClickHandler;
import skin.Theme;

import util.ColorUtils;
import util.DrawableUtils;
import util.ViewUtils;

/**
 * This is the base class for video screens. It registers each screen with MainThreadBus for the
 * screen's whole life and maps video-specific skin tags to theme colours.
 */
public abstract class VideoBaseActivity extends BaseActivity implements ItemClickHandler {

    @Override
    protected boolean onBeforeInit(Bundle saveInstanceState) {
        // Registration happens before super.onBeforeInit, so events posted while the screen is
        // initialising are already delivered to it. It is paired with unregister in onDestroy.
        MainThreadBus.getInstance().register(this);
        return super.onBeforeInit(saveInstanceState);
    }

    @Override
    public boolean applySkinToView(Theme theme, Object tag, View view) {
        // This returns true even when the view is not a PatternLockView, so the tag counts as
        // handled and is not passed on to the parent.
        if ("lockview".equals(tag)) {
            if (view instanceof PatternLockView) {
                PatternLockView lockView = (PatternLockView) view;
                lockView.setDefaultColor(theme.getItemTextColor());
                lockView.setPressedColors(theme.getPrimaryColor(),
                        theme.getPrimaryColor());
                lockView.setLineColor(theme.getPrimaryColor());
            }
            return true;
        }
        if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTitleColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getTitleColor());
            } else {
                view.setBackgroundColor(theme.getTitleColor());
            }
        } else if ("itemTextColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getItemTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getItemTextColor());
            } else {
                view.setBackgroundColor(theme.getItemTextColor());
            }
        } else if ("itemTextExtraColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getItemTextExtraColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getItemTextExtraColor());
            } else {
                view.setBackgroundColor(theme.getItemTextExtraColor());
            }
        } else if ("selectAll".equals(tag)) {
            ColorStateList colorStateList;
            // When the accent and primary colours are the same, the secondary and title colours
            // are used instead, so that the selected and unselected states still look different.
            if (theme.getAccentColor() == theme.getPrimaryColor()) {
                colorStateList = ColorUtils.createColorStateList(theme.getSecondaryColor(), theme.getTitleColor());
            } else {
                colorStateList = ColorUtils.createColorStateList(theme.getTitleColor(), theme.getPrimaryColor());
            }
            // The cast assumes the view carrying this tag is an ImageView; any other view type
            // throws ClassCastException. The same applies to videoCheckBox and listImageIcon.
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
        } else if ("videoItemProgress".equals(tag) && view instanceof SeekBar) {
            ((SeekBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(
                    theme.isDarkTheme() ? 0x33000000 : 0x33ffffff, theme.getPrimaryColor(), 10));
        } else if ("videoCheckBox".equals(tag)) {
            int unSelectedColor = WidgetUiHelper.getThemeColor(theme.isDarkTheme());
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(unSelectedColor,
                    theme.getPrimaryColor(), unSelectedColor));
        } else if ("listImageIcon".equals(tag)) {
            ColorStateList colorStateList = theme.isDarkTheme() ? ColorStateList.valueOf(theme.getItemTextExtraColor()) : ColorStateList.valueOf(theme.getItemTextColor());
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(Color.TRANSPARENT, theme.getRippleColor()));
        } else if ("videoTitleShadowMark".equals(tag)) {
            // The mark is hidden only when the theme is dark and also has a title shadow; in every
            // other case it is shown.
            ViewUtils.setVisible(view, !theme.isDarkTheme() || !theme.hasTitleShadow());
        } else {
            // Returning false for unknown tags lets a subclass or the caller fall back to other
            // handling.
            return false;
        }
        return true;
    }

    @Override
    public boolean isSkinEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching an activity that is
        // being destroyed.
        MainThreadBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code starts a media rescan after the permission result; other request
        // codes are left to the superclass.
        if (requestCode == 12302) {
            MediaScanner.getInstance().rescan();
        }
    }
}
