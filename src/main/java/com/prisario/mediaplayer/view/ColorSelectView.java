/*
 * Draws the fixed palette of ten colours in equal cells across the padded width and maps a finger
 * lift to a cell by dividing its x by the cell width. The selection lives only in selectedIndex,
 * which setColor and a tap both change and onDraw reads; the value -1 means no ring is drawn. A
 * tap always reports its colour to the listener, even when that swatch was already selected.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.DensityUtil;

/**
 * A row of colour swatches drawn as circles, evenly spread over the width. Tapping one selects it
 * (a ring is drawn around it) and tells the listener; setColor selects the swatch of that colour,
 * or none when the colour is not among them.
 */
public class ColorSelectView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int[] COLORS = {
            Color.WHITE, 0xFFFFEB3B, 0xFFFF9800, 0xFFF44336, 0xFFE91E63,
            0xFF9C27B0, 0xFF2196F3, 0xFF00BCD4, 0xFF4CAF50, 0xFF000000};

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int swatchSize;
    private final int ringWidth;
    private int selectedIndex = -1;
    private OnColorChangedListener listener;

    public ColorSelectView(Context context) {
        this(context, null);
    }

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swatchSize = DensityUtil.dp2px(context, 24);
        ringWidth = DensityUtil.dp2px(context, 2);
        fillPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        setClickable(true);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the swatch of this colour without telling the listener.
     */
    public void setColor(int color) {
        // The match is an exact int comparison, alpha included, so a colour that differs from a
        // palette entry only in alpha selects nothing.
        int index = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                index = i;
                break;
            }
        }
        if (index != selectedIndex) {
            selectedIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height fits one swatch plus a ring width above and below it; the wanted width
        // gives each swatch four ring widths of room. For example, with a 48 px swatch and a 4 px
        // ring this asks for 10 × 64 = 640 px plus padding.
        int height = swatchSize + 2 * ringWidth + getPaddingTop() + getPaddingBottom();
        int width = COLORS.length * (swatchSize + 4 * ringWidth) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLORS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellWidth();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius is capped by the cell so that neighbouring circles do not overlap on a narrow
        // view. For example, a 40 px cell with a 4 px ring gives min(48, 32) / 2 = 16.
        float radius = Math.min(swatchSize, cell - 2 * ringWidth) / 2f;
        for (int i = 0; i < COLORS.length; i++) {
            float cx = getPaddingLeft() + cell * (i + 0.5f);
            fillPaint.setColor(COLORS[i]);
            // The fill is shrunk by one ring width, which leaves room for the selection ring
            // outside it.
            canvas.drawCircle(cx, cy, radius - ringWidth, fillPaint);
            if (i == selectedIndex) {
                // The ring contrasts with the swatch: dark around light colours and white otherwise.
                ringPaint.setColor(isLight(COLORS[i]) ? 0xFF888888 : Color.WHITE);
                // The stroke is centred half a ring width inside the radius, so the ring covers
                // the band from radius − ringWidth out to radius, just outside the fill.
                canvas.drawCircle(cx, cy, radius - ringWidth / 2f, ringPaint);
            } else if (isLight(COLORS[i])) {
                // An unselected light swatch still gets a faint edge that is drawn over the border
                // of its fill.
                ringPaint.setColor(0x33000000);
                canvas.drawCircle(cx, cy, radius - ringWidth, ringPaint);
            }
        }
    }

    private static boolean isLight(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float cell = cellWidth();
            // Truncating the division picks the cell under the finger. For example, a 500 px inner
            // width gives 50 px cells, and x = 123 with no padding gives index 2.
            int index = cell <= 0 ? -1 : (int) ((event.getX() - getPaddingLeft()) / cell);
            if (index >= 0 && index < COLORS.length) {
                if (index != selectedIndex) {
                    selectedIndex = index;
                    invalidate();
                }
                if (listener != null) {
                    listener.onColorChanged(COLORS[index]);
                }
            }
            performClick();
        }
        // Each event is consumed while enabled so that the view keeps the gesture and receives the
        // ACTION_UP.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
