/*
 * Gives bottom-sheet dialogs a theme hook for views tagged "dialogItemImage", tinting each with
 * one of two fixed colours chosen by light or dark theme; other tags go to the base class.
 */
package app.dialog3;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import app.dialog2.BaseBottomSheetDialog;

import skin.Theme;

public abstract class ItemImageDialog extends BaseBottomSheetDialog {

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if (!"dialogItemImage".equals(tag)) {
            return super.applyTheme(theme, tag, view);
        }
        ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.isLightTheme() ? 1291845632 : -1));
        return true;
    }
}
