package app.music;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ezmusicplayer.demo.R;

import skin.Theme;
import skin.ThemeManager;
import util.StatusBarUtil;

/**
 * Colors a screen's toolbar with the skin: title and subtitle, navigation icon, overflow icon and
 * the icons of the menu items that are in it.
 */
public final class ToolbarHelper {

    private ToolbarHelper() {
    }

    /**
     * Sets up the top of a screen whose layout root holds a status_bar_space and a toolbar: the
     * space takes the status bar's height and the toolbar gets a back arrow that calls the
     * activity's onBackPressed. Returns the toolbar, for its title and theme.
     */
    public static Toolbar setupBackToolbar(Activity activity, View root) {
        // Both views are looked up in root; a layout without a toolbar fails at setNavigationIcon
        // below.
        StatusBarUtil.applyStatusBarHeight(root.findViewById(R.id.status_bar_space));
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        // Back behaves as the system back key does for this activity.
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        return toolbar;
    }

    /**
     * Colors toolbar with the current theme; call again after changing its menu.
     */
    public static void setupToolbar(Toolbar toolbar) {
        applyTheme(toolbar, ThemeManager.getInstance().getCurrentTheme());
    }

    /**
     * Colors toolbar with theme: the title and icons take the text color, the subtitle the
     * secondary text color.
     */
    public static void applyTheme(Toolbar toolbar, Theme theme) {
        // A null toolbar or theme leaves everything unchanged.
        if (toolbar == null || theme == null) {
            return;
        }
        int color = theme.getTextColor();
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(theme.getSecondaryTextColor());
        // A toolbar with no navigation icon gets null back and stays without one.
        toolbar.setNavigationIcon(tint(toolbar.getNavigationIcon(), color));
        Drawable overflow = toolbar.getOverflowIcon();
        if (overflow != null) {
            toolbar.setOverflowIcon(tint(overflow, color));
        }
        Menu menu = toolbar.getMenu();
        // Only items in the menu at this moment are tinted, including those shown in the overflow.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                item.setIcon(tint(icon, color));
            }
        }
    }

    private static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // Mutated so icons shared with other screens keep their own color.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
