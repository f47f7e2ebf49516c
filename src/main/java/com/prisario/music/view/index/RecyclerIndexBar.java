/*
 * Keeps an array of section labels and the index of the highlighted one; the package's controller
 * fills them through setSections and setSelectedSection, and each change redraws the bar.
 * cellHeight and contentTop turn the padded height into equal cells centred vertically, and both
 * onDraw and touchAt use them, so a touch always maps to the letter drawn under it. A touch that
 * goes down on the bar takes the gesture from the parent, and each down or move picks the section
 * under the finger, highlights it and reports it to the listener.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.DensityUtil;

/**
 * A narrow vertical bar of section letters beside a list. The letters share the height evenly;
 * the current one is drawn in the highlight colour. Touching or dragging along the bar reports
 * the section under the finger.
 */
public class RecyclerIndexBar extends View {

    /**
     * Receives a section index that touchAt has already clamped to the range 0 to length minus 1.
     */
    interface OnSectionTouchListener {
        void onSectionTouched(int section);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF backgroundRect = new RectF();
    private String[] sections = new String[0];
    /**
     * -1 means no letter is highlighted.
     */
    private int selected = -1;
    private int textColor = 0x8a888888;
    private int highlightColor = 0xff888888;
    private OnSectionTouchListener touchListener;

    public RecyclerIndexBar(Context context) {
        this(context, null);
    }

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.sp2px(context, 11));
        backgroundPaint.setColor(0x1a888888);
    }

    /**
     * Colours of the bar's rounded background, of the letters and of the current letter.
     */
    public void setColors(int backgroundColor, int textColor, int highlightColor) {
        backgroundPaint.setColor(backgroundColor);
        this.textColor = textColor;
        this.highlightColor = highlightColor;
        invalidate();
    }

    void setSections(String[] sections) {
        this.sections = sections;
        // Drops a highlight that would point past a shorter list, e.g. selected 5 when only 3
        // sections remain.
        if (selected >= sections.length) {
            selected = -1;
        }
        invalidate();
    }

    void setSelectedSection(int section) {
        if (selected != section) {
            selected = section;
            invalidate();
        }
    }

    void setOnSectionTouchListener(OnSectionTouchListener listener) {
        touchListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar is 20 dp wide plus horizontal padding; resolveSize lets an exact or smaller size
        // from the parent take precedence.
        int width = DensityUtil.dp2px(getContext(), 20) + getPaddingLeft() + getPaddingRight();
        // The height is whatever the parent offers, so the letters adapt to it rather than the
        // reverse.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    private float cellHeight() {
        // Example: 400 px available, text 33 px: with 26 sections each cell is 400/26, about 15.4
        // px; with 4 sections 100 px is capped at 66 px.
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        if (sections.length == 0) {
            return 0;
        }
        // Letters are never spread further apart than twice the text size.
        return Math.min(available / (float) sections.length, textPaint.getTextSize() * 2);
    }

    private float contentTop() {
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centres the block of cells: 4 cells of 66 px in 400 px leave 136 px, so the first cell
        // starts 68 px below the top padding.
        return getPaddingTop() + (available - cellHeight() * sections.length) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sections.length == 0) {
            return;
        }
        float cell = cellHeight();
        float top = contentTop();
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        backgroundRect.set(left, top, right, top + cell * sections.length);
        // A corner radius of half the width rounds the short ends of the background into
        // semicircles when the block is taller than it is wide.
        float radius = (right - left) / 2f;
        canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);
        float cx = (left + right) / 2f;
        for (int i = 0; i < sections.length; i++) {
            // The paint is shared by all letters, so its colour and boldness are set again for
            // every letter, not only for the selected one.
            textPaint.setColor(i == selected ? highlightColor : textColor);
            textPaint.setFakeBoldText(i == selected);
            // Places the text around the middle of cell i, which is where touchAt maps a touch
            // back to i.
            float baseline = DensityUtil.getBaseline(textPaint, top + cell * (i + 0.5f));
            canvas.drawText(sections[i], cx, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down leaves the gesture to other views, so none of its later
        // events reach this bar.
        if (sections.length == 0 || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over while the finger drags along the
                    // bar.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                touchAt(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                touchAt(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void touchAt(float y) {
        float cell = cellHeight();
        // A cell height of zero would make the division below meaningless.
        if (cell <= 0) {
            return;
        }
        // Example: y 150, content top 68, cell 66 gives 82/66, about 1.24, truncated to section 1;
        // touches above or below the letters are clamped to the first or last section.
        int section = (int) ((y - contentTop()) / cell);
        section = Math.max(0, Math.min(sections.length - 1, section));
        setSelectedSection(section);
        // The listener is told on every down and move, even when the section has not changed.
        if (touchListener != null) {
            touchListener.onSectionTouched(section);
        }
    }
}
