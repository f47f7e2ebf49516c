/*
 * Lays out a 3x3 grid of dot centres whenever the size changes. A touch stroke turns into an
 * ordered list of dot indexes: ACTION_DOWN resets and starts the stroke, each move connects the
 * dot under the finger, and ACTION_UP finishes it and reports to the listener. Touch handling and
 * onDraw share the connected flags and the pattern list. onDraw draws lines between consecutive
 * dots, then a trailing line to the finger while drawing, then the dots on top. showError switches
 * all colours to the error colour until the next reset.
 */
package com.prisario.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import lock.PatternListener;
import util.DensityUtil;

/**
 * A 3x3 pattern lock. The user connects dots with one stroke; a dot lying straight between two
 * connected dots is taken in as well. On release the pattern goes to the {@link PatternListener}:
 * fewer than four dots as too short, otherwise as the dot indexes (0-8, row by row) in order. The
 * drawn pattern stays until {@link #reset()}, or a new stroke starts.
 */
public class PatternLockView extends View {

    /** Dots a pattern needs at least. */
    private static final int MIN_DOTS = 4;

    /**
     * dotPaint fills the dots, ringPaint strokes the rings, and linePaint draws round-capped joins
     * between dots.
     */
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Index i is row i / 3, column i % 3. The centres stay at zero until the first onSizeChanged.
     */
    private final float[] centerX = new float[9];
    private final float[] centerY = new float[9];
    /**
     * connected always mirrors pattern membership; connect sets both and reset clears both, so a
     * dot enters a pattern at most once.
     */
    private final boolean[] connected = new boolean[9];
    private final List<Integer> pattern = new ArrayList<>();

    /**
     * All three radii are fractions of the cell size, set in onSizeChanged.
     */
    private float dotRadius;
    private float ringRadius;
    private float hitRadius;

    /**
     * These colours can be replaced through the setters; the error colour is fixed.
     */
    private int defaultColor = 0x80ffffff;
    private int selectedDotColor = 0xff2196f3;
    private int selectedRingColor = 0xff2196f3;
    private int lineColor = 0xff2196f3;
    private final int errorColor = 0xffff4040;

    private boolean inputEnabled = true;
    /**
     * True only between a DOWN and the matching UP, or until input is disabled or an error is
     * shown.
     */
    private boolean drawing;
    private boolean errorState;
    /**
     * The latest touch point, where the trailing line ends.
     */
    private float touchX, touchY;

    private PatternListener listener;

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(DensityUtil.dp2px(context, 2));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtil.dp2px(context, 4));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnCompleteListener(PatternListener listener) {
        this.listener = listener;
    }

    /** Colour of the dots not (yet) connected. */
    public void setDefaultColor(int color) {
        defaultColor = color;
        invalidate();
    }

    /** Colours of a connected dot: its centre and the ring around it. */
    public void setSelectedColors(int dotColor, int ringColor) {
        selectedDotColor = dotColor;
        selectedRingColor = ringColor;
        invalidate();
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    /** While disabled, touches are ignored and the pattern shown stays. */
    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
        if (!enabled) {
            // Ending the stroke here means a following UP reports nothing.
            drawing = false;
        }
    }

    /** Draws the current pattern in the error colour until it is reset. */
    public void showError() {
        errorState = true;
        // Stopping the stroke hides the trailing line and keeps a pending UP from reporting again.
        drawing = false;
        invalidate();
    }

    /** Clears the pattern and the error state. */
    public void reset() {
        pattern.clear();
        for (int i = 0; i < connected.length; i++) {
            connected[i] = false;
        }
        errorState = false;
        drawing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 240dp square; the parent's spec may override either side.
        int size = DensityUtil.dp2px(getContext(), 240);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        // A third of the smaller side keeps the grid square, and left and top centre it. For
        // example, a 600x720 content area gives cell 200, with left at the padding and top at the
        // padding plus 60.
        float cell = Math.min(width, height) / 3f;
        float left = getPaddingLeft() + (width - cell * 3) / 2f;
        float top = getPaddingTop() + (height - cell * 3) / 2f;
        for (int i = 0; i < 9; i++) {
            // Index 4 has column 1 and row 1, so it lands at the middle of the centre cell.
            centerX[i] = left + cell * (i % 3 + 0.5f);
            centerY[i] = top + cell * (i / 3 + 0.5f);
        }
        // With cell 200 this gives a dot radius of 16, a ring radius of 56 and a hit radius of 72
        // px.
        dotRadius = cell * 0.08f;
        ringRadius = cell * 0.28f;
        hitRadius = cell * 0.36f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int dotColor = errorState ? errorColor : selectedDotColor;
        int ringColor = errorState ? errorColor : selectedRingColor;
        linePaint.setColor(errorState ? errorColor : lineColor);
        // Lines are drawn before the dots so the dots cover the line ends.
        for (int i = 1; i < pattern.size(); i++) {
            int from = pattern.get(i - 1);
            int to = pattern.get(i);
            canvas.drawLine(centerX[from], centerY[from], centerX[to], centerY[to], linePaint);
        }
        if (drawing && !pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX[last], centerY[last], touchX, touchY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            if (connected[i]) {
                ringPaint.setColor(ringColor);
                canvas.drawCircle(centerX[i], centerY[i], ringRadius, ringPaint);
                dotPaint.setColor(dotColor);
                // Connected dots are drawn at 1.5 times the plain dot radius, inside their ring.
                canvas.drawCircle(centerX[i], centerY[i], dotRadius * 1.5f, dotPaint);
            } else {
                dotPaint.setColor(defaultColor);
                canvas.drawCircle(centerX[i], centerY[i], dotRadius, dotPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false refuses the DOWN, so the rest of that gesture is not delivered here.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke wipes the previous pattern, including any error colouring.
                reset();
                drawing = true;
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the stroke midway.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                connectAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    connectAt(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    // The release point can still connect a last dot.
                    connectAt(touchX, touchY);
                    drawing = false;
                    invalidate();
                    int count = pattern.size();
                    // A stroke that touched no dot reports nothing; one to three dots go to
                    // onPatternTooShort.
                    if (count > 0 && listener != null) {
                        if (count < MIN_DOTS) {
                            listener.onPatternTooShort(count);
                        } else {
                            listener.onComplete(patternString());
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pattern without telling the listener.
                reset();
                break;
            default:
                break;
        }
        // Redrawing on every event lets the trailing line follow the finger.
        invalidate();
        return true;
    }

    /**
     * Connects the dot under the finger, if any and not yet connected, after the dot lying halfway
     * between it and the last one (when there is such a dot). The first dot reports the start.
     */
    private void connectAt(float x, float y) {
        int hit = -1;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX[i];
            float dy = y - centerY[i];
            // Takes the first unconnected dot within hitRadius. Since 0.36 of a cell is under half
            // the distance between neighbours, hit circles never overlap and at most one dot
            // matches.
            if (!connected[i] && dx * dx + dy * dy <= hitRadius * hitRadius) {
                hit = i;
                break;
            }
        }
        if (hit < 0) {
            return;
        }
        boolean first = pattern.isEmpty();
        if (!first) {
            int last = pattern.get(pattern.size() - 1);
            // A dot lies exactly halfway only when both the row sum and the column sum are even.
            // For last 0 and hit 8 the sums are 2 and 2, giving middle 1 * 3 + 1 = 4. For 0 and 5
            // the row sum is 1, so there is no middle dot.
            int rowSum = last / 3 + hit / 3;
            int colSum = last % 3 + hit % 3;
            if (rowSum % 2 == 0 && colSum % 2 == 0) {
                int middle = rowSum / 2 * 3 + colSum / 2;
                if (!connected[middle]) {
                    // The middle dot is added before the hit dot, so the pattern order follows the
                    // finger's path.
                    connect(middle);
                }
            }
        }
        connect(hit);
        // onInputStart fires once per stroke, at its first dot.
        if (first && listener != null) {
            listener.onInputStart();
        }
    }

    private void connect(int index) {
        connected[index] = true;
        pattern.add(index);
    }

    /**
     * Each index is a single digit, so the pattern 0, 3, 6, 7 becomes "0367".
     */
    private String patternString() {
        StringBuilder sb = new StringBuilder(pattern.size());
        for (int index : pattern) {
            sb.append(index);
        }
        return sb.toString();
    }
}
