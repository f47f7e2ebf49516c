/*
 * Base for dialogs hosted by a BaseActivity that colour their own views from the current theme.
 * Once the view exists, onViewCreated passes the root view to ThemeManager with this dialog as
 * handler. applyTheme is the ItemClickHandler callback that receives a theme, a key object and a
 * view, matches the key against fixed strings and styles the view to suit. The dialog background
 * is read from the current theme when the base class asks for it. The activity option flag is
 * taken from the host activity.
 */
package app.dialog2;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

import com.prisario.base.activity.BaseDialog;
import com.prisario.music.activity.base.BaseActivity;

import util.ColorUtils;
import util.DrawableUtils;
import util.EditTextLimiter;
import util.ViewUtils;

import skin.ItemClickHandler;
import skin.Theme;
import skin.ThemeManager;

public abstract class BaseActivityDialog extends BaseDialog<BaseActivity> implements ItemClickHandler {
    @Override
    public boolean isActivityOptionEnabled() {
        // Delegates to the host activity held by BaseDialog, so the answer can differ per activity
        // and per call.
        return activity.isDialogOptionEnabled();
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        // Keys are compared with equals called on the string literal, so a null or non-string key
        // falls through to false without throwing. A recognized key returns true even when its
        // branch ignores the view's type, so such a view is left unchanged but still counted as
        // handled.
        if ("dialogTitle".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getDialogTextColor()));
            }
            return true;
        } else if ("dialogMessage".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogSecondaryTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getDialogSecondaryTextColor()));
            }
            return true;
        } else if ("dialogButton".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getThemeColor());
                // The background is built by DrawableUtils.createSelector from 0 and the theme's
                // dialog pressed colour, and is rebuilt on every call.
                ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getDialogPressedColor()));
            }
            return true;
        } else if ("dialogConfirm".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(-1);
                // getPressedColor comes from skin.ColorUtils, written out in full because the
                // imported ColorUtils is util.ColorUtils; the theme colour fills the round
                // selector.
                ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(theme.getThemeColor(), skin.ColorUtils.getPressedColor(false), 1000f));
            }
            return true;
        } else if ("dialogCancel".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightDialog() ? -570425344 : -855638017);
                ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(theme.isLightDialog() ? 218103808 : 234881023, skin.ColorUtils.getPressedColor(theme.isLightDialog()), 1000f));
            }
            return true;
        } else if ("dialogItemBackground".equals(obj)) {
            // Applies to any view type, unlike most branches here.
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getDialogPressedColor()));
            return true;
        } else if ("dialogItem".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getDialogTextColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(obj)) {
            if (view instanceof ImageView) {
                // Uses the same two-colour list as the check box tint below, built from the
                // secondary text colour and the theme colour.
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(theme.getDialogSecondaryTextColor(), theme.getThemeColor()));
            } else if (view instanceof AppCompatCheckBox) {
                AppCompatCheckBox checkBox = (AppCompatCheckBox) view;
                checkBox.setTextColor(theme.getDialogSecondaryTextColor());
                CompoundButtonCompat.setButtonTintList(checkBox, ColorUtils.createColorStateList(theme.getDialogSecondaryTextColor(), theme.getThemeColor()));
            }
            return true;
        } else if ("dialogDividerColor".equals(obj)) {
            // A ListView gets the colour as its row divider drawable; any other view is treated as
            // the divider line itself and gets the colour as its background.
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getDividerColor()));
            } else {
                view.setBackgroundColor(theme.getDividerColor());
            }
            return true;
        } else if ("dialogEditText".equals(obj)) {
            // Casts without a type check, so a view tagged dialogEditText must be an EditText or
            // this throws ClassCastException.
            EditTextLimiter.applyColors((EditText) view, theme.getDialogTextColor(), theme.getThemeColor());
            return true;
        } else {
            // Unknown keys report false and leave the view untouched.
            return false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs first so the base dialog has set up the view before it is themed.
        super.onViewCreated(view, savedInstanceState);
        ThemeManager.getInstance().applyTheme(view, this);
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // Looked up at call time, so it reflects whichever theme is current when the base class
        // asks.
        return ThemeManager.getInstance().getCurrentTheme().getDialogBackground();
    }
}
