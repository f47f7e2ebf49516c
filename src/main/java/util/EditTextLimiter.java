package util;

import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.view.ViewCompat;

import java.util.Arrays;

/**
 * Input helpers for edit fields: a length limit, reading the entered text and theme colours.
 */
public final class EditTextLimiter {

    private EditTextLimiter() {
    }

    /**
     * Limits the field to maxLength characters. Filters already set on the field are kept, and
     * an earlier length limit is replaced.
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        InputFilter[] old = editText.getFilters();
        // One slot more than the old filters covers the new limit even when none is dropped.
        // copyOf trims the unused slots left by the dropped length filters.
        InputFilter[] filters = new InputFilter[old.length + 1];
        int count = 0;
        for (InputFilter filter : old) {
            if (!(filter instanceof InputFilter.LengthFilter)) {
                filters[count++] = filter;
            }
        }
        // [LengthFilter(5), AllCaps] with 10 becomes [AllCaps, LengthFilter(10)].
        filters[count++] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(Arrays.copyOf(filters, count));
    }

    /**
     * Returns the entered text without leading and trailing white space, never null. Unless
     * multiLine is set, line breaks inside the text are replaced by single spaces, so a name
     * stays on one line.
     */
    public static String getText(EditText editText, boolean multiLine) {
        CharSequence text = editText.getText();
        if (text == null) {
            return "";
        }
        // Trimming first makes breaks at either end disappear instead of becoming spaces.
        String result = text.toString().trim();
        if (!multiLine) {
            // A run of breaks with the spaces around it becomes one space, so "a \r\n\n b" gives
            // "a b".
            result = result.replaceAll("\\s*[\\r\\n]+\\s*", " ");
        }
        return result;
    }

    /**
     * Colours the field: text in textColor, the hint in textColor at half alpha, and the
     * underline in accentColor while focused and in the hint colour otherwise.
     */
    public static void applyColors(EditText editText, int textColor, int accentColor) {
        // The RGB is kept and the alpha is halved and rounded: 0xFF333333 gives 0x80333333.
        int hintColor = (textColor & 0x00ffffff) | ((Math.round(((textColor >>> 24) & 0xff) * 0.5f)) << 24);
        editText.setTextColor(textColor);
        editText.setHintTextColor(hintColor);
        // The highlight is the accent colour at alpha 0x66 (102 of 255), whatever the accent's own
        // alpha.
        editText.setHighlightColor((accentColor & 0x00ffffff) | 0x66000000);
        ViewCompat.setBackgroundTintList(editText, ColorUtils.createEditTextTintList(hintColor, accentColor));
    }
}
