/*
 * Applies a Theme's colours to views according to the tag they carry, serving as the
 * ItemClickHandler callback through the shared INSTANCE. applyTheme returns true for a handled tag
 * (toolbar, tab layout, recycler divider, dialog edit text or plain edit text) and false
 * otherwise. A matched tag on a view of an unexpected type still returns true. For the toolbar it
 * walks the children, tints image buttons, images, menu items and text views, descends into nested
 * groups, and passes a tagged child back to applyTheme.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.google.android.material.tabs.TabLayout;

import util.ColorUtils;
import util.DensityUtil;
import util.DrawableUtils;
import util.EditTextLimiter;
import util.ViewUtils;

import skin.ItemClickHandler;
import skin.Theme;

import decoration.DividerDecoration;
import decoration.GridSpacingDecoration;

public class ThemeApplier implements ItemClickHandler {

    public static final ThemeApplier INSTANCE = new ThemeApplier();

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {

        if ("toolbar".equals(tag)) {
            // The toolbar-tagged view must be a ViewGroup, or this cast throws.
            applyThemeToChildren((ViewGroup) view, theme);
            return true;
        }
        if ("TAG_TAB_LAYOUT".equals(tag)) {
            if (view instanceof TabLayout) {
                TabLayout tabLayout = (TabLayout) view;

                // 从传入的theme对象中获取主强调色
                int activeColor = theme.getThemeColor();
                // 设置Tab选中和未选中状态的文字颜色
                tabLayout.setTabTextColors(theme.getTextColor(), activeColor);
                // 设置选中项的下方指示条颜色
                tabLayout.setSelectedTabIndicatorColor(activeColor);

                // 设置Tab项的背景
                final View vTabs = tabLayout.getChildAt(0);
                // The TabLayout's first child is treated as the strip holding the tab views. Each
                // tab gets a transparent background that shows the pressed colour on touch.
                if (vTabs instanceof ViewGroup) {
                    final ViewGroup vGroup = (ViewGroup) vTabs;
                    for (int i = 0; i < vGroup.getChildCount(); i++) {
                        final View vTabItem = vGroup.getChildAt(i);
                        ViewUtils.setBackground(vTabItem, DrawableUtils.createSelector(Color.TRANSPARENT, theme.getPressedColor()));
                    }
                }
            }
            return true;
        }
        if ("TAG_RECYCLER_DIVIDER".equals(tag)) {
            if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;
                // 使用用来作为Tag的资源ID来安全地存取设置对象
                RecyclerView.ItemDecoration decor =
                        (RecyclerView.ItemDecoration) recyclerView.getTag(R.id.id_recycler_divider);
                // Removing the decoration saved on the view tag before adding a new one means that
                // reapplying a theme replaces the divider instead of stacking another one.
                if (decor != null) {
                    recyclerView.removeItemDecoration(decor);
                }
                RecyclerView.ItemDecoration newDecor;
                // Grid lists get 2dp spacing. Other layouts get a divider of height 1 in the theme
                // divider colour, with a 16dp margin.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    newDecor = new GridSpacingDecoration(DensityUtil.dp2px(recyclerView.getContext(), 2f));
                } else {
                    int dividerColor = theme.getDividerColor();
                    newDecor = new DividerDecoration.Builder(recyclerView.getContext())
                            .setMargin(DensityUtil.dp2px(recyclerView.getContext(), 16f))
                            .setColor(dividerColor)
                            .setHeight(1)
                            .build();
                }
                if (newDecor != null) {
                    recyclerView.addItemDecoration(newDecor);
                }
                // The new decoration is stored under this key so the next call can find it and
                // remove it.
                recyclerView.setTag(R.id.id_recycler_divider, newDecor);
            }
            return true;
        }
        if ("TAG_DIALOG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                EditTextLimiter.applyColors((EditText) view, theme.getDialogTextColor(), theme.getThemeColor());
            }
            return true;
        }
        if ("TAG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                //  对于EditText，我们直接设置文本等颜色
                EditText editText = (EditText) view;
                editText.setTextColor(theme.getTextColor());
                // The hint uses the light or dark text colour at alpha 128, about half opacity,
                // and the selection highlight uses the theme colour at alpha 77, about 30 percent.
                editText.setHintTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(skin.ColorUtils.getTextColor(theme.isLightTheme()), 128));
                editText.setHighlightColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getThemeColor(), 77));
            }
            return true;
        }

        // False tells the caller that this tag is not handled here.
        return false;
    }


    // 应用主题到所有子视图
    public void applyThemeToChildren(ViewGroup parent, Theme theme) {
        // The pressed colour serves as the touch highlight in the selector of every themed child.
        int colorControlHighlight = theme.getPressedColor();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (child.getTag() != null) {
                // 对于子View，仅调用处理方法，忽略其返回值
                applyTheme(theme, child.getTag(), child);
                return;
            }
            if (child instanceof AppCompatImageButton) {
                // LightingColorFilter multiplies each channel by the text colour and adds 1, so a
                // white icon takes on roughly the text colour.
                ViewUtils.setBackground(child, DrawableUtils.createSelector(Color.TRANSPARENT, colorControlHighlight));
                ((AppCompatImageButton) child).setColorFilter(new LightingColorFilter(theme.getTextColor(), 1));
            } else if (child instanceof AppCompatImageView) {
                ViewUtils.setBackground(child, DrawableUtils.createSelector(Color.TRANSPARENT, colorControlHighlight));
                ((AppCompatImageView) child).setColorFilter(new LightingColorFilter(theme.getTextColor(), 1));
            } else if (child instanceof ActionMenuItemView) {
                ViewUtils.setBackground(child, DrawableUtils.createSelector(Color.TRANSPARENT, colorControlHighlight));
                ActionMenuItemView actionMenuItemView = (ActionMenuItemView) child;
                actionMenuItemView.setTextColor(theme.getTextColor());
                // Index 0 of getCompoundDrawables is the left drawable. It is the only one
                // filtered and set again, and the other sides are cleared.
                Drawable icon = actionMenuItemView.getCompoundDrawables()[0];
                if (icon != null) {
                    icon.setColorFilter(new LightingColorFilter(theme.getTextColor(), 1));
                    actionMenuItemView.setCompoundDrawables(icon, null, null, null);
                }
            } else if (child instanceof AppCompatTextView) {
                ViewUtils.setBackground(child, DrawableUtils.createSelector(Color.TRANSPARENT, colorControlHighlight));
                ((AppCompatTextView) child).setTextColor(theme.getTextColor());
            }
            // Recursion themes nested layouts to any depth.
            if (child instanceof ViewGroup) {
                applyThemeToChildren((ViewGroup) child, theme);
            }
        }
    }

}
