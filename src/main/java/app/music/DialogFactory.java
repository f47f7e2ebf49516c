package app.music;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import cache.AlertDialog;
import cache.ListDialog;
import skin.Theme;
import skin.ThemeManager;

/**
 * Creates the alert and list dialog builders in the current skin: the dialog background, text
 * colours and the accent colour for the buttons.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /** A centred alert builder in the current skin. */
    public static AlertDialog.AlertDialogBuilder createAlertBuilder(Context context) {
        AlertDialog.AlertDialogBuilder builder = AlertDialog.AlertDialogBuilder.newBuilder(context, false);
        applyTheme(builder);
        return builder;
    }

    /** A centred list dialog builder in the current skin. */
    public static ListDialog.Builder createListBuilder(Context context) {
        ListDialog.Builder builder = new ListDialog.Builder(context);
        applyTheme(builder);
        return builder;
    }

    private static void applyTheme(AlertDialog.AlertDialogBuilder builder) {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        builder.lightStyle = theme.isLightDialog();
        Drawable background = theme.getDialogBackground();
        if (background instanceof ColorDrawable) {
            // A flat colour is drawn by the builder, so the dialog keeps its rounded corners.
            builder.backgroundColor = ((ColorDrawable) background).getColor();
        } else {
            builder.background = background;
        }
        builder.titleColor = theme.getDialogTextColor();
        builder.messageColor = theme.getDialogSecondaryTextColor();
        builder.buttonColor = theme.getThemeColor();
    }
}
