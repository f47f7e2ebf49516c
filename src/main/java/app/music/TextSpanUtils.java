package app.music;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Text styling shared by list rows.
 */
public final class TextSpanUtils {

    private TextSpanUtils() {
    }

    /**
     * Keeps a row's title and second line on one line each, cut with an ellipsis at the end, so
     * long names never change the row height. Either view may be null.
     */
    public static void applyTextStyle(TextView title, TextView subtitle) {
        for (TextView view : new TextView[]{title, subtitle}) {
            if (view != null) {
                // Single-line mode also shows line breaks in a name as spaces.
                view.setSingleLine(true);
                view.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }
}
