/*
 * Holds drawing settings for an overlay: a Paint set to the color parsed from "#ffffff", an empty
 * Rect, and the width, height and padding passed to the constructor.
 */
package app.ui.overlay;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class ColorOverlay {
    private Paint paint = new Paint();
    private Rect bounds;
    private int width, height, padding;

    public ColorOverlay(int width, int height, int padding) {
        paint.setColor(Color.parseColor("#ffffff"));
        bounds = new Rect();
        this.width = width;
        this.height = height;
        this.padding = padding;
    }
}
