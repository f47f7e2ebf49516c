/*
 * Keeps an int progress clamped to 0..max and a float drawnProgress that drawing follows, so the
 * value can change at once while the thumb glides. Every change from setProgress, setMax or a
 * finger goes through applyProgress, which clamps, moves or animates drawnProgress and calls the
 * listener only when the int value really changed. updateTrackBounds derives trackRect from the
 * size, padding, thumb size and track thickness; onDraw places the thumb along it, and trackTouch
 * maps finger positions back onto it. A drag runs from ACTION_DOWN, which calls
 * onStartTrackingTouch, to ACTION_UP or ACTION_CANCEL, which end it through stopTracking.
 */
package com.prisario.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.core.graphics.drawable.DrawableCompat;

import com.ezmusicplayer.demo.R;

import util.DensityUtil;
import util.DrawableUtils;

/**
 * A seek bar drawn by hand, horizontal or vertical (android:orientation). The track is the
 * progress drawable: a LayerDrawable's android.R.id.background layer fills the whole track and its
 * android.R.id.progress layer is clipped to the played part; any other drawable fills the whole
 * track. The thumb sits at the current progress and can be tinted. With a description range the
 * progress is also told as a value in that range: drawn on the thumb while it is dragged, and
 * given to accessibility services.
 */
public class SeekBar extends View {

    /**
     * Told when the user starts and stops dragging, and of every progress change, with fromUser
     * true when the change came from a touch.
     */
    public interface SeekBarListener {

        /**
         * Called on ACTION_DOWN before the first touch-driven onProgressChanged, so a listener
         * sees the start before any value.
         */
        void onStartTrackingTouch(SeekBar seekBar);

        /**
         * Called on ACTION_UP after the last position is applied, or on ACTION_CANCEL without
         * applying one.
         */
        void onStopTrackingTouch(SeekBar seekBar);

        /**
         * Not called when a new value equals the current progress, whether it came from code or a
         * touch.
         */
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    }

    /**
     * Any other android:orientation value makes the bar vertical.
     */
    private static final int HORIZONTAL = 0;

    /**
     * Shared by drawing, thumb placement and touch mapping, so all three agree on where the track
     * starts and ends.
     */
    private final Rect trackRect = new Rect();
    private Drawable progressDrawable;
    private Drawable thumb;
    /**
     * Kept so a thumb set later through setThumb gets the same tint.
     */
    private ColorStateList thumbTint;
    private SeekBarListener listener;
    /**
     * At most one runs: each applyProgress and onDetachedFromWindow cancels the previous one.
     */
    private ValueAnimator animator;
    private boolean vertical;
    /**
     * From android:maxHeight, but used as the thickness across the track in both orientations.
     */
    private int trackThickness;
    /**
     * Never negative; with 0 every progress clamps to 0 and the drawn fraction is 0.
     */
    private int max = 100;
    private int progress;
    /** The progress drawn; it trails progress only while an animated change runs. */
    private float drawnProgress;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; move events count only then, and
     * the value is drawn on the thumb only then.
     */
    private boolean tracking;
    private boolean hasDescriptionRange;
    private int descriptionMin;
    private int descriptionMax;
    /**
     * Created in setDescriptionRange, the only place hasDescriptionRange turns true, so onDraw
     * reads it only after it exists.
     */
    private Paint descriptionPaint;

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBar, defStyleAttr, 0);
        vertical = a.getInt(R.styleable.SeekBar_android_orientation, HORIZONTAL) != HORIZONTAL;
        // Max is set before the progress because clamp reads it; a negative max becomes 0.
        max = Math.max(0, a.getInt(R.styleable.SeekBar_android_max, 100));
        progress = clamp(a.getInt(R.styleable.SeekBar_android_progress, 0));
        // Starts equal to progress so the first draw needs no animation.
        drawnProgress = progress;
        trackThickness = a.getDimensionPixelSize(R.styleable.SeekBar_android_maxHeight, DensityUtil.dp2px(context, 4));
        Drawable track = a.getDrawable(R.styleable.SeekBar_android_progressDrawable);
        Drawable thumbDrawable = a.getDrawable(R.styleable.SeekBar_android_thumb);
        a.recycle();
        if (track == null) {
            // Fallback when the layout gives no progress drawable, built from two greys and half
            // the track thickness.
            track = DrawableUtils.createProgressDrawable(0x33888888, 0xff888888, trackThickness / 2f);
        }
        // Fallback thumb: a white 14dp oval whose setSize gives the intrinsic size thumbWidth and
        // thumbHeight read.
        if (thumbDrawable == null) {
            GradientDrawable oval = new GradientDrawable();
            oval.setShape(GradientDrawable.OVAL);
            oval.setColor(0xffffffff);
            int size = DensityUtil.dp2px(context, 14);
            oval.setSize(size, size);
            thumbDrawable = oval;
        }
        // The width is still 0 here, so the track bounds stay degenerate until onSizeChanged
        // recomputes them.
        setProgressDrawable(track);
        setThumb(thumbDrawable);
        setFocusable(true);
        setClickable(true);
    }

    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Describes progress 0..max as a value from min to max, e.g. -15..15 for an equalizer band.
     */
    public void setDescriptionRange(int min, int max) {
        // May be called again; the paint is made once and only the range changes.
        hasDescriptionRange = true;
        descriptionMin = min;
        descriptionMax = max;
        if (descriptionPaint == null) {
            descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            descriptionPaint.setTextAlign(Paint.Align.CENTER);
            descriptionPaint.setTextSize(DensityUtil.sp2px(getContext(), 9));
        }
        updateDescription();
        invalidate();
    }

    /**
     * Maps progress linearly onto the description range and rounds; with the range -15..15, max 30
     * and progress 20, fraction is 0.667 and the value is -15 + 30 * 0.667 = 5.
     */
    private int describedValue() {
        float fraction = max <= 0 ? 0f : progress / (float) max;
        return Math.round(descriptionMin + (descriptionMax - descriptionMin) * fraction);
    }

    private void updateDescription() {
        // setStateDescription exists from API 30 on; older versions get no spoken value.
        if (hasDescriptionRange && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setStateDescription(String.valueOf(describedValue()));
        }
    }

    public int getMax() {
        return max;
    }

    /**
     * Sets the upper end of the range; the progress is clamped into the new range.
     */
    public void setMax(int max) {
        // Clamped before the comparison, so setMax(-5) while max is 0 changes nothing.
        max = Math.max(0, max);
        if (this.max == max) {
            return;
        }
        this.max = max;
        // A progress above the new max is pulled down through applyProgress, which tells the
        // listener with fromUser false; otherwise the same progress is a different fraction, so
        // the description and drawing are refreshed.
        if (progress > max) {
            applyProgress(max, false, false);
        } else {
            updateDescription();
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Sets the progress (clamped to 0..max) and tells the listener with fromUser false. With
     * animate the thumb glides to the new place; the value itself changes at once.
     */
    public void setProgress(int progress, boolean animate) {
        applyProgress(progress, false, animate);
    }

    public void setProgressDrawable(Drawable drawable) {
        // Setting the same drawable again returns early, leaving its callback, state and level as
        // they are.
        if (progressDrawable == drawable) {
            return;
        }
        if (progressDrawable != null) {
            // Detaching the old callback stops the old drawable from invalidating this view.
            progressDrawable.setCallback(null);
        }
        progressDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            if (drawable.isStateful()) {
                drawable.setState(getDrawableState());
            }
            // Clip layers show everything; the played part is cut out by the canvas in onDraw.
            if (drawable instanceof LayerDrawable) {
                Drawable progressLayer = ((LayerDrawable) drawable).findDrawableByLayerId(android.R.id.progress);
                if (progressLayer != null) {
                    progressLayer.setLevel(10000);
                }
            }
            drawable.setLevel(10000);
        }
        // Gives the new drawable the current track bounds at once instead of waiting for a size
        // change.
        updateTrackBounds();
        invalidate();
    }

    public void setThumb(Drawable drawable) {
        if (thumb != null) {
            thumb.setCallback(null);
        }
        // Mutated so tinting does not reach other users of the same drawable resource, and wrapped
        // so DrawableCompat tinting works on older APIs.
        thumb = drawable == null ? null : DrawableCompat.wrap(drawable.mutate());
        if (thumb != null) {
            thumb.setCallback(this);
            if (thumbTint != null) {
                DrawableCompat.setTintList(thumb, thumbTint);
            }
            if (thumb.isStateful()) {
                thumb.setState(getDrawableState());
            }
        }
        // The thumb size feeds the measured thickness and the track inset, so layout and bounds
        // are redone.
        requestLayout();
        updateTrackBounds();
        invalidate();
    }

    public void setThumbColor(int color) {
        setThumbColor(ColorStateList.valueOf(color));
    }

    /**
     * Tints the thumb with a colour per state (enabled, pressed ...).
     */
    public void setThumbColor(ColorStateList colors) {
        thumbTint = colors;
        if (thumb != null) {
            DrawableCompat.setTintList(thumb, colors);
            invalidate();
        }
    }

    /**
     * Clamps, then cancels any running glide; a new glide starts from wherever drawnProgress is
     * now, so a change during an animation does not jump.
     */
    private void applyProgress(int value, boolean fromUser, boolean animate) {
        value = clamp(value);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // While detached there is no animation and the thumb moves at once.
        if (animate && isAttachedToWindow()) {
            animator = ValueAnimator.ofFloat(drawnProgress, value);
            animator.setDuration(200);
            // Each frame copies the animated value into drawnProgress and redraws; progress itself
            // is already final.
            animator.addUpdateListener(animation -> {
                drawnProgress = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            drawnProgress = value;
            invalidate();
        }
        // progress is set after the glide starts, so getProgress returns the new value during the
        // animation and the listener runs synchronously here.
        if (value != progress) {
            progress = value;
            updateDescription();
            if (listener != null) {
                listener.onProgressChanged(this, value, fromUser);
            }
        }
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(max, value));
    }

    /**
     * A drawable without an intrinsic size reports -1; it counts as 0 here.
     */
    private int thumbWidth() {
        return thumb == null ? 0 : Math.max(0, thumb.getIntrinsicWidth());
    }

    private int thumbHeight() {
        return thumb == null ? 0 : Math.max(0, thumb.getIntrinsicHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Across the track the view needs the larger of track thickness and thumb size; along it
        // 48dp by default, e.g. a 14dp thumb and 4dp track measure 14dp plus padding across.
        int thickness = Math.max(trackThickness, vertical ? thumbWidth() : thumbHeight());
        int length = DensityUtil.dp2px(getContext(), 48);
        int w;
        int h;
        if (vertical) {
            w = thickness + getPaddingLeft() + getPaddingRight();
            h = length + getPaddingTop() + getPaddingBottom();
        } else {
            w = length + getPaddingLeft() + getPaddingRight();
            h = thickness + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTrackBounds();
    }

    /**
     * The track runs between the padding, shortened by half a thumb at each end so the thumb
     * never leaves the view, and is centred across the view.
     */
    private void updateTrackBounds() {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Right and bottom are edges inside the padding, measured from the current view size.
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        if (vertical) {
            // E.g. a 200px wide horizontal view without padding and a 14px thumb gives a track
            // from 7 to 193, so a thumb centred at either end stays inside.
            int inset = thumbHeight() / 2;
            int centerX = (left + right) / 2;
            // Left plus thickness keeps the exact thickness when it is odd: centre 50 and
            // thickness 5 give 48..53.
            trackRect.set(centerX - trackThickness / 2, top + inset,
                    centerX - trackThickness / 2 + trackThickness, bottom - inset);
        } else {
            int inset = thumbWidth() / 2;
            int centerY = (top + bottom) / 2;
            trackRect.set(left + inset, centerY - trackThickness / 2,
                    right - inset, centerY - trackThickness / 2 + trackThickness);
        }
        if (progressDrawable != null) {
            progressDrawable.setBounds(trackRect);
        }
    }

    private float fraction() {
        // Reads drawnProgress, so a running animation moves the thumb and the played part; the
        // fraction is kept in 0..1.
        return max <= 0 ? 0f : Math.max(0f, Math.min(1f, drawnProgress / max));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float fraction = fraction();
        float thumbCenter;
        if (vertical) {
            // Vertical progress grows upward from the bottom of the track.
            thumbCenter = trackRect.bottom - fraction * trackRect.height();
        } else {
            thumbCenter = trackRect.left + fraction * trackRect.width();
        }
        if (progressDrawable != null) {
            drawTrack(canvas, thumbCenter);
        }
        if (thumb != null) {
            int tw = thumbWidth();
            int th = thumbHeight();
            int cx = vertical ? trackRect.centerX() : Math.round(thumbCenter);
            int cy = vertical ? Math.round(thumbCenter) : trackRect.centerY();
            // Right and bottom are left plus width and top plus height, so an odd thumb size is
            // not shortened by the halving.
            thumb.setBounds(cx - tw / 2, cy - th / 2, cx - tw / 2 + tw, cy - th / 2 + th);
            thumb.draw(canvas);
            if (hasDescriptionRange && tracking) {
                // Dark text on a light thumb and light text on a dark one.
                int thumbColor = thumbTint != null ? thumbTint.getColorForState(getDrawableState(), Color.WHITE) : Color.WHITE;
                descriptionPaint.setColor(androidx.core.graphics.ColorUtils.calculateLuminance(thumbColor) > 0.5 ? Color.BLACK : Color.WHITE);
                // Drawn at the thumb centre, using the baseline DensityUtil.getBaseline gives for
                // cy.
                canvas.drawText(String.valueOf(describedValue()), cx, DensityUtil.getBaseline(descriptionPaint, cy), descriptionPaint);
            }
        }
    }

    private void drawTrack(Canvas canvas, float thumbCenter) {
        Drawable background = null;
        Drawable played = null;
        if (progressDrawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) progressDrawable;
            background = layers.findDrawableByLayerId(android.R.id.background);
            played = layers.findDrawableByLayerId(android.R.id.progress);
        }
        // Without a progress layer the whole drawable is drawn unclipped, so it shows no played
        // part.
        if (played == null) {
            progressDrawable.draw(canvas);
            return;
        }
        if (background != null) {
            background.draw(canvas);
        }
        // save and restore keep the clip to the played layer only; the thumb is drawn afterwards
        // without it.
        canvas.save();
        if (vertical) {
            // Vertically the played part runs from the thumb centre down to the bottom of the
            // track.
            canvas.clipRect(trackRect.left, thumbCenter, trackRect.right, trackRect.bottom);
        } else {
            canvas.clipRect(trackRect.left, trackRect.top, thumbCenter, trackRect.bottom);
        }
        played.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar takes no touches, so no drag starts.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking the drag away once it has started.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves that arrive without a prior ACTION_DOWN are ignored.
                if (tracking) {
                    trackTouch(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    // The lift position is applied before the stop callback, so the listener's
                    // last value matches where the finger left.
                    trackTouch(event);
                    stopTracking();
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    // A cancelled drag keeps the value from the last move; nothing is rolled back.
                    stopTracking();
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

    private void stopTracking() {
        // Clearing tracking hides the drawn value; unpressing lets drawableStateChanged update the
        // thumb and track states.
        tracking = false;
        setPressed(false);
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    private void trackTouch(MotionEvent event) {
        float fraction;
        if (vertical) {
            int length = trackRect.height();
            // Measured from the bottom: with the track from 10 to 110 and a touch at y 35, (110 -
            // 35) / 100 = 0.75, so max 100 gives 75.
            fraction = length <= 0 ? 0f : (trackRect.bottom - event.getY()) / length;
        } else {
            int length = trackRect.width();
            fraction = length <= 0 ? 0f : (event.getX() - trackRect.left) / length;
        }
        // Touches beyond either end of the track pin the value to 0 or max.
        fraction = Math.max(0f, Math.min(1f, fraction));
        applyProgress(Math.round(fraction * max), true, false);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();
        boolean changed = false;
        if (thumb != null && thumb.isStateful()) {
            // The view is redrawn only when one of the drawables reports that its look changed.
            changed = thumb.setState(state);
        }
        if (progressDrawable != null && progressDrawable.isStateful()) {
            changed |= progressDrawable.setState(state);
        }
        if (changed) {
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidations from the thumb and track callbacks redraw this view.
        return who == thumb || who == progressDrawable || super.verifyDrawable(who);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (thumb != null) {
            thumb.jumpToCurrentState();
        }
        if (progressDrawable != null) {
            progressDrawable.jumpToCurrentState();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A glide cut short by detaching snaps drawnProgress to the final value so the next draw
        // shows it.
        if (animator != null) {
            animator.cancel();
            animator = null;
            drawnProgress = progress;
        }
        super.onDetachedFromWindow();
    }
}
