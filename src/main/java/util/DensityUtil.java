package util;

import android.content.Context;
import android.graphics.Paint;

/**
 * Converts dp and sp values to pixels and places text on a baseline.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /** Converts dp to whole pixels, rounded to the nearest pixel. */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds half up for positive values: 10 dp at density 2.75 is
        // 27.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Converts sp (scaled by the user's font size) to whole pixels, rounded to the nearest pixel. */
    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Returns the baseline y that draws a single line of text vertically centred on centerY with
     * this paint.
     */
    public static float getBaseline(Paint paint, float centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The ascent is negative and the descent positive. With ascent -30 and descent 10, the
        // baseline is centerY + 10.
        return centerY - (metrics.ascent + metrics.descent) / 2.0f;
    }
}
