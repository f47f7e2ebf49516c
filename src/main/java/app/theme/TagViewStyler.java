/*
 * Applies theme colors to views identified by fixed string tags, picking the styling by tag and
 * then checking the view's type. It returns true for every tag it knows, even when the view is not
 * of the expected type or nothing is changed, and false for any other tag. That lets the caller
 * tell handled tags from unknown ones.
 */
package app.theme;

import android.graphics.LightingColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.view.index.RecyclerLocationView;

import util.ColorUtils;
import util.EditTextLimiter;
import util.ViewUtils;

import skin.ItemClickHandler;
import skin.Theme;
import util.DrawableUtils;

public class TagViewStyler  implements ItemClickHandler {

    /**
     * Shared instance; the class holds no state, so one instance can serve every call.
     */
    public static final TagViewStyler INSTANCE = new TagViewStyler();

    @Override
    public boolean applyTheme(Theme theme, Object itemTag, View itemView) {
        if ("TAG_RECYCLER_LOCATION".equals(itemTag)) {
            if (itemView instanceof RecyclerLocationView) {
                ((RecyclerLocationView) itemView).setColorFilter(new LightingColorFilter(theme.getThemeColor(), 1));
            }
        } else if ("TAG_TAB_LAYOUT".equals(itemTag)) {
            if (itemView instanceof TabLayout) {
                TabLayout tabLayout = (TabLayout) itemView;
                tabLayout.setTabTextColors(theme.getSecondaryTextColor(), theme.getTextColor());
                tabLayout.setSelectedTabIndicatorColor(theme.getThemeColor());
                // The tab strip is taken as the first child of the TabLayout. Each tab view in it
                // gets a selector that is transparent normally and shows the pressed color when
                // pressed.
                View linearLayout = tabLayout.getChildAt(0);
                if (linearLayout instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) linearLayout;
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        ViewUtils.setBackground(viewGroup.getChildAt(i), DrawableUtils.createSelector(0, theme.getPressedColor()));
                    }
                }
            }
        } else if ("TAG_RECYCLER_DIVIDER".equals(itemTag)) {
            // Dividers are left unchanged.
        } else if ("TAG_DIALOG_EDIT_TEXT".equals(itemTag)) {
            if (itemView instanceof EditText) {
                EditTextLimiter.applyColors((EditText) itemView, theme.getDialogTextColor(), theme.getThemeColor());
            }
        } else if ("TAG_EDIT_TEXT".equals(itemTag)) {
            if (itemView instanceof EditText) {
                EditText editText = (EditText) itemView;
                editText.setTextColor(skin.ColorUtils.getTextColor(theme.isLightTheme()));
                // The hint uses the same text color at alpha 0x80, and the selection highlight
                // uses the theme color at alpha 0x4d; both follow the theme's light/dark state.
                editText.setHintTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(skin.ColorUtils.getTextColor(theme.isLightTheme()), 0x80));
                editText.setHighlightColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getThemeColor(), 0x4d));
            }
        } else {
            return false;
        }
        return true;
    }
}
