package app.music;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.ezmusicplayer.demo.R;

import cache.AlertDialog;
import cache.ListDialog;
import skin.Theme;
import skin.ThemeManager;
import util.EditTextLimiter;
import util.FileUtils;
import util.KeyboardUtils;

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

    /**
     * The name field of a rename dialog, inflated with inflater: layout_edittext in the current
     * skin's dialog colours, capped at 120 characters and holding the name of the file at path
     * without its extension, with the keyboard shown for it.
     */
    public static EditText createRenameEditText(LayoutInflater inflater, Context context, String path) {
        // The skin is read once here; a later skin change does not recolour this field.
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        // With no parent, layout_ attributes on the layout's root are ignored.
        EditText editText = (EditText) inflater.inflate(R.layout.layout_edittext, null);
        // Multiplies the background's colours by the theme colour and adds almost nothing, so a
        // white underline takes the accent colour and a black one stays black.
        editText.getBackground().setColorFilter(new LightingColorFilter(theme.getThemeColor(), 1));
        editText.setTextColor(theme.getDialogTextColor());
        editText.setHintTextColor(theme.getDialogSecondaryTextColor());
        editText.setSelectAllOnFocus(true);
        editText.setHighlightColor(theme.getThemeColor());
        EditTextLimiter.setMaxLength(editText, 120);
        editText.setText(FileUtils.getTitleFromPath(path));
        KeyboardUtils.showKeyboard(editText, context);
        return editText;
    }

    /**
     * createListBuilder passes a ListDialog.Builder here, so ListDialog.Builder must stay a
     * subtype of AlertDialogBuilder.
     */
    private static void applyTheme(AlertDialog.AlertDialogBuilder builder) {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        builder.lightStyle = theme.isLightDialog();
        Drawable background = theme.getDialogBackground();
        if (background instanceof ColorDrawable) {
            // A flat colour is drawn by the builder, so the dialog keeps its rounded corners.
            builder.backgroundColor = ((ColorDrawable) background).getColor();
        } else {
            // Any other drawable is used as it is, with whatever shape it has.
            builder.background = background;
        }
        builder.titleColor = theme.getDialogTextColor();
        builder.messageColor = theme.getDialogSecondaryTextColor();
        builder.buttonColor = theme.getThemeColor();
    }
}
