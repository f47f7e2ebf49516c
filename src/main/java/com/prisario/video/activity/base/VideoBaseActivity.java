/*
 * Base for video screens: it keeps the screen registered on MainThreadBus from parseIntent until
 * onDestroy, and colours views by their theme tag in applyTheme. applyTheme returns true when it
 * handled a tag and false for an unknown one, so subclasses handle their own tags first and defer
 * the rest here. It also asks MediaScanner to rescan when one specific permission request returns.
 */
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

public abstract class VideoBaseActivity extends BaseActivity implements ItemClickHandler {

    @Override
    protected boolean parseIntent(Bundle saveInstanceState) {
        // Registration happens before super.parseIntent, so events posted while the screen is
        // initialising are already delivered to it. It is paired with unregister in onDestroy.
        MainThreadBus.getInstance().register(this);
        return super.parseIntent(saveInstanceState);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Returns true even when the view is not a PatternLockView, so such a view is left
        // unchanged rather than offered to anyone else.
        if ("lockview".equals(tag)) {
            if (view instanceof PatternLockView) {
                PatternLockView lockView = (PatternLockView) view;
                lockView.setDefaultColor(theme.getTextColor());
                lockView.setSelectedColors(theme.getThemeColor(),
                        theme.getThemeColor());
                lockView.setLineColor(theme.getThemeColor());
            }
            return true;
        }
        // The text-colour tags set text colour on a TextView, a colour filter on an ImageView and
        // the background on any other view; itemTextExtraColor does the same with the secondary
        // text colour.
        if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getTextColor());
            } else {
                view.setBackgroundColor(theme.getTextColor());
            }
        } else if ("itemTextColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getTextColor());
            } else {
                view.setBackgroundColor(theme.getTextColor());
            }
        } else if ("itemTextExtraColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSecondaryTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getSecondaryTextColor());
            } else {
                view.setBackgroundColor(theme.getSecondaryTextColor());
            }
        } else if ("selectAll".equals(tag)) {
            // The selectAll, videoCheckBox and listImageIcon branches cast the view to ImageView
            // without checking, so those tags must only be put on image views.
            ColorStateList colorStateList;
            // While the accent is still the preset's own colour (none chosen), the secondary and
            // title colours are used instead; a chosen accent marks the selection.
            if (theme.getThemeColor() == theme.getEffectivePresetColor()) {
                colorStateList = ColorUtils.createColorStateList(theme.getSecondaryTextColor(), theme.getTextColor());
            } else {
                colorStateList = ColorUtils.createColorStateList(theme.getTextColor(), theme.getThemeColor());
            }
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
        } else if ("videoItemProgress".equals(tag) && view instanceof SeekBar) {
            ((SeekBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(
                    theme.isLightTheme() ? 0x33000000 : 0x33ffffff, theme.getThemeColor(), 10));
        } else if ("videoCheckBox".equals(tag)) {
            // The unselected colour, chosen by WidgetUiHelper for light or dark themes, is placed
            // on both sides of the theme colour in the three-colour state list.
            int unSelectedColor = WidgetUiHelper.getThemeColor(theme.isLightTheme());
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(unSelectedColor,
                    theme.getThemeColor(), unSelectedColor));
        } else if ("listImageIcon".equals(tag)) {
            // Light themes tint the icon with the secondary text colour and dark themes with the
            // main text colour; the ripple shows the pressed colour over a transparent background.
            ColorStateList colorStateList = theme.isLightTheme() ? ColorStateList.valueOf(theme.getSecondaryTextColor()) : ColorStateList.valueOf(theme.getTextColor());
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(Color.TRANSPARENT, theme.getPressedColor()));
        } else if ("videoTitleShadowMark".equals(tag)) {
            // The mark is hidden only when the theme is light and also a gradient or picture, whose
            // titles carry a shadow; in every other case it is shown.
            ViewUtils.setVisible(view, !theme.isLightTheme() || !theme.isGradient());
        } else {
            // Reached for unknown tags, and also for "videoItemProgress" on a view that is not a
            // SeekBar, which is then reported as not handled.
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
        // Unregistered before super.onDestroy, matching the register in parseIntent, so no more
        // bus events are delivered to the destroyed screen.
        MainThreadBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 12302 triggers the rescan; grantResults is not examined, so it runs
        // whether or not the permission was granted.
        if (requestCode == 12302) {
            MediaScanner.getInstance().rescan();
        }
    }
}
