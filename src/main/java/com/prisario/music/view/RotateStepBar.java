package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ezmusicplayer.demo.R;

import util.DensityUtil;

/**
 * A rotary knob. Graduation marks run round a 270 degree arc from the lower left to the lower
 * right; the marks up to the progress are drawn in the selected colour of the graduation tint
 * list. The knob in the middle carries an indicator dot pointing at the progress. Turning the
 * knob with a finger changes the progress (0..android:max).
 */
public class RotateStepBar extends View {

    public interface OnRotateChangedListener {

        /** The user turned the knob to progress. */
        void onRotateChanged(RotateStepBar bar, int progress);

        /** The user put a finger on the knob (true) or lifted it (false). */
        void onRotateTouch(RotateStepBar bar, boolean touch);
    }

    /**
     * Canvas angles run clockwise from the positive x axis because y points down, so 135 is the
     * lower left. The arc ends at 135 + 270 = 405, which is 45, the lower right. That leaves a 90
     * degree gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    /**
     * A negative attribute means the state must be absent. getColorForState takes the first tint
     * entry whose states all match.
     */
    private static final int[] STATE_ENABLED_SELECTED = {android.R.attr.state_enabled, android.R.attr.state_selected};
    private static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    private static final int[] STATE_DISABLED_SELECTED = {-android.R.attr.state_enabled, android.R.attr.state_selected};
    private static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};

    private final Paint graduationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int graduationCount;
    private ColorStateList graduationTint = ColorStateList.valueOf(0xff888888);
    private ColorStateList indicatorTint = ColorStateList.valueOf(0xffffffff);
    private OnRotateChangedListener listener;
    private int max;
    private int progress;

    public RotateStepBar(Context context) {
        this(context, null);
    }

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateStepBar);
        // max is at least 1, so progress / max in onDraw never divides by zero.
        max = Math.max(1, a.getInt(R.styleable.RotateStepBar_android_max, 100));
        progress = Math.max(0, Math.min(max, a.getInt(R.styleable.RotateStepBar_android_progress, 0)));
        a.recycle();
        // With 21 marks there are 20 steps of 270 / 20 = 13.5 degrees, each worth 5% of the range.
        graduationCount = 21;
        graduationPaint.setStyle(Paint.Style.STROKE);
        graduationPaint.setStrokeCap(Paint.Cap.ROUND);
        graduationPaint.setStrokeWidth(DensityUtil.dp2px(context, 2));
        knobPaint.setColor(0x33888888);
        setClickable(true);
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    /**
     * Shows this progress (clamped to 0..max) without telling the listener.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    /**
     * Colours of the graduation marks: the selected state for marks up to the progress, and the
     * enabled or disabled state of the view.
     */
    public void setMainGraduationTintList(ColorStateList tint) {
        graduationTint = tint;
        invalidate();
    }

    /** Colour of the indicator dot, by the enabled state of the view. */
    public void setIndicatorOverlayTintList(ColorStateList tint) {
        indicatorTint = tint;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = DensityUtil.dp2px(getContext(), 96);
        int w = resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /**
     * The stroke width is taken off so the round caps of the outer mark ends stay inside the view.
     */
    private float outerRadius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - graduationPaint.getStrokeWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX();
        float cy = centerY();
        float outer = outerRadius();
        // A view no wider than twice the stroke draws nothing, not even the knob.
        if (outer <= 0) {
            return;
        }
        float inner = outer * 0.82f;
        float fraction = progress / (float) max;
        boolean enabled = isEnabled();
        for (int i = 0; i < graduationCount; i++) {
            float markFraction = i / (float) (graduationCount - 1);
            // The small tolerance keeps a mark lit that sits exactly on the progress despite float
            // rounding. With max 100 and progress 50, mark 10 (fraction 0.5) is lit.
            boolean lit = markFraction <= fraction + 1e-4f;
            int[] state = enabled ? (lit ? STATE_ENABLED_SELECTED : STATE_ENABLED)
                    : (lit ? STATE_DISABLED_SELECTED : STATE_DISABLED);
            graduationPaint.setColor(graduationTint.getColorForState(state, graduationTint.getDefaultColor()));
            // Mark 10 lands at 135 + 270 * 0.5 = 270 degrees, straight up.
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * markFraction);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + outer * cos, cy + outer * sin, graduationPaint);
        }
        float knob = outer * 0.68f;
        canvas.drawCircle(cx, cy, knob, knobPaint);
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * fraction);
        float dotDistance = knob * 0.72f;
        indicatorPaint.setColor(indicatorTint.getColorForState(enabled ? STATE_ENABLED : STATE_DISABLED,
                indicatorTint.getDefaultColor()));
        canvas.drawCircle(cx + dotDistance * (float) Math.cos(angle), cy + dotDistance * (float) Math.sin(angle),
                knob * 0.12f, indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled knob takes no touches, so they reach the views behind it.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // This keeps a scrolling parent from taking the gesture over while the knob is
                // turned.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onRotateTouch(this, true);
                }
                turnTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                turnTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) {
                    listener.onRotateTouch(this, false);
                }
                // Only a lifted finger counts as a click; a cancelled gesture does not.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Maps the finger's angle round the centre onto the arc. In the gap at the bottom the nearer
     * end of the arc is taken, so the knob stops at 0 and max rather than jumping across.
     */
    private void turnTo(float x, float y) {
        double degrees = Math.toDegrees(Math.atan2(y - centerY(), x - centerX()));
        // atan2 gives -180..180. Taking off 135 and adding 720 keeps the value positive before the
        // modulo. A finger straight above the centre gives -90, so (-90 - 135 + 720) % 360 = 135,
        // which is fraction 0.5.
        float along = (float) ((degrees - START_ANGLE + 720) % 360);
        float fraction;
        if (along <= SWEEP_ANGLE) {
            fraction = along / SWEEP_ANGLE;
        } else {
            // The gap spans 270..360 along the arc. Its first half lies past the lower right end
            // and gives max; its second half lies before the lower left end and gives 0.
            fraction = along < SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? 1f : 0f;
        }
        int value = Math.round(fraction * max);
        // The listener hears only real changes, not every move event.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onRotateChanged(this, value);
            }
        }
    }
}
