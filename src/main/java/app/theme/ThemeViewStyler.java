/*
 * Styles a view according to a string tag, with most tags coloring it from a ColorTheme's theme
 * color, text colors or pressed color. The interface method forwards to the static applyTheme,
 * which compares the tag against a chain of strings and then, inside a branch, checks the view
 * with instanceof. A tag that matches nothing, or a view of no listed type, is left unchanged.
 * Several tags use fixed light colors rather than theme colors.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.prisario.libfloatingbutton.FloatingActionButton;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.select.VerticalItemView;
import com.prisario.video.view.PatternLockView;

import util.DensityUtil;
import util.DrawableUtils;
import util.ColorUtils;
import util.ViewUtils;

import skin.ItemClickHandler;
import skin.Theme;
import skin.ThemeManager;

public class ThemeViewStyler implements ItemClickHandler {

    @Override
    public boolean applyTheme(Theme theme, Object itemTag, View itemView) {
        // The theme must be a ColorTheme, or the cast throws ClassCastException. True is returned
        // for every tag, unknown ones included, unlike TagViewStyler.
        applyTheme(itemView, (ColorTheme) theme, itemTag);

        return true;
    }

    public static void applyTheme(View view, ColorTheme skin, Object tag) {
        if ("activityBackgroundColor".equals(tag)) {
            // The full background comes from createBackground and the blur tag uses
            // getPanelBackground; for an ImageSkin both fall back to a solid color until the
            // bitmaps are loaded.
            ViewUtils.setBackground(view, skin.createBackground());
        } else if ("activityBlurBackground".equals(tag)) {
            ViewUtils.setBackground(view, skin.getPanelBackground());
        } else if ("themeColor".equals(tag)) {
            // Order matters because the first matching type wins: the button and PlayStateView
            // branches are tested before the general ImageView and TextView ones.
            if (view instanceof CustomFloatingActionButton) {
                FloatingActionButton button = (FloatingActionButton) view;
                button.setColorNormal(skin.getThemeColor());
                button.setColorRipple(0x33ffffff);
                button.setColorPressed(skin.getThemeColor());
            } else if (view instanceof PlayStateView) {
                PlayStateView playView = (PlayStateView) view;
                playView.setColor(skin.getThemeColor());
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                // LightingColorFilter multiplies the image's colors by the theme color, tinting
                // it.
                imageView.setColorFilter(new LightingColorFilter(skin.getThemeColor(), 1));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(skin.getThemeColor());
            }
        } else if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                // ColorUtils.createColorStateList is given two or three colors across these
                // branches; which state each color maps to is decided inside that helper.
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(0xffdedede, skin.getThemeColor(), 0x33ffffff));
            } else if (view instanceof SwitchCompat) {
                SwitchCompat switchCompat = (SwitchCompat) view;
                DrawableCompat.setTintList(switchCompat.getThumbDrawable(), ColorUtils.createColorStateList(0xffd0d0d0, skin.getThemeColor()));
                // The track uses the theme color at alpha 0x4d, so it reads lighter than the
                // thumb.
                DrawableCompat.setTintList(switchCompat.getTrackDrawable(), ColorUtils.createColorStateList(0x4dd0d0d0, androidx.core.graphics.ColorUtils.setAlphaComponent(skin.getThemeColor(), 0x4d)));
            } else if (view instanceof AppCompatCheckBox) {
                AppCompatCheckBox checkBox = (AppCompatCheckBox) view;
                // The checkbox label color is fixed rather than taken from the theme.
                checkBox.setTextColor(0x80ffffff);
                CompoundButtonCompat.setButtonTintList(checkBox, ColorUtils.createColorStateList(0xffdedede, skin.getThemeColor(),
                        0xff999999));
            }


        } else if ("graySelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(0xff999999, skin.getThemeColor()));
            }
        } else if ("checkBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(0xffdedede, skin
                        .getThemeColor(), 0xff333333));
            }

        } else if ("lyricView".equals(tag)) {
            if (view instanceof LyricView) {
                ((LyricView) view).setCurrentTextColor(skin.getThemeColor());
            }

        } else if ("tabLayout".equals(tag)) {
            if (view instanceof TabLayout) {
                TabLayout tabLayout = (TabLayout) view;
                // Unselected tabs stay white; only the selected tab's text and the indicator
                // follow the theme.
                tabLayout.setTabTextColors(0xffffffff, skin.getThemeColor());
                tabLayout.setSelectedTabIndicatorColor(skin.getThemeColor());
            }
        }  else if ("seekBar".equals(tag)) {
            // The custom SeekBar is checked before ProgressBar so that it also gets its thumb
            // colored.
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(skin.getThemeColor());
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x33ffffff, skin.getThemeColor(), 4));
            } else if (view instanceof ProgressBar) {
                ((ProgressBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(0x26ffffff, skin.getThemeColor(), 4));
            }
        } else if ("recyclerDividerColor".equals(tag)) {
            // The divider color is fixed and ignores the theme.
            view.setBackgroundColor(0x0affffff);
        } else if ("recyclerIndexBar".equals(tag)) {
            if (view instanceof RecyclerIndexBar) {
                ((RecyclerIndexBar) view).setColors(0x1affffff, 0x8affffff, skin.getThemeColor());
            }
        } else if ("lockview".equals(tag)) {
            if (view instanceof PatternLockView) {
                PatternLockView lockView = (PatternLockView) view;
                lockView.setDefaultColor(-2130706433);
                lockView.setSelectedColors(skin.getThemeColor(), skin.getThemeColor());
                lockView.setLineColor(skin.getThemeColor());
            }
        } else if ("itemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, 0x1affffff));
        } else if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skin.getDialogTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skin.getDialogTextColor()));
            }
        } else if ("scanButton".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createStrokeDrawable(DensityUtil.dp2px(view.getContext(), 4), DensityUtil.dp2px(view.getContext(), 1.5f), skin.getThemeColor(), skin.getPressedColor()));
            // This cast has no type check, so a view with this tag must be a TextView or a
            // ClassCastException is thrown. The corner and stroke sizes are 4dp and 1.5dp,
            // converted to pixels for the view's density.
            TextView button = (TextView) view;
            button.setTextColor(skin.getTextColor());
        } else if ("emptyButton2".equals(tag)) {
            TextView button = (TextView) view;
            // The text color comes from ThemeManager's current theme rather than from the skin
            // passed in, while the background uses the passed skin's theme color at alpha 0x19.
            button.setTextColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
            ViewUtils.setBackground(button, DrawableUtils.createStrokeDrawable(DensityUtil.dp2px(view.getContext(), 100), 0, 0, androidx.core.graphics.ColorUtils.setAlphaComponent(skin.getThemeColor(), 0x19), 0x1affffff));
        } else if ("verticalItemView".equals(tag)) {
            // The view must be a VerticalItemView, because the cast that follows has no type
            // check.
            Log.d("TAG", "interpretTag: ");
            ((VerticalItemView) view).setTintList(ColorUtils.createColorStateList(0xbfffffff, skin.getThemeColor()));
        } else if ("loadingProgressBar".equals(tag)) {
            if (view instanceof ProgressBar) {
                Drawable drawable = ((ProgressBar) view).getIndeterminateDrawable();
                if (drawable != null) {
                    // The spinner is black on light themes and white otherwise, as decided by
                    // isLightTheme.
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(skin.isLightTheme() ? Color.BLACK : Color.WHITE));
                }
            }

        } else if ("itemTextExtraColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skin.getSecondaryTextColor());
            }
        } else if ("itemTextColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skin.getTextColor());
            } else if (view instanceof ImageView) {
                ImageView image = (ImageView) view;
                image.setColorFilter(skin.getTextColor());
                // Only clickable images get a pressed-state selector as their background; other
                // images keep the background they have.
                if (image.hasOnClickListeners()) {
                    ViewUtils.setBackground(view, DrawableUtils.createSelector(Color.TRANSPARENT, skin.getPressedColor()));
                }
            } else {
                // Any other view with this tag gets the text color as its background color.
                view.setBackgroundColor(skin.getTextColor());
            }
        }

    }

}
