/*
 * Builds a rounded-rectangle path from the radii whenever the size or the radii change, and clips
 * the whole draw pass to it. With no radii, or fewer than eight values, the path stays empty and
 * the view draws unclipped.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ezmusicplayer.demo.R;

/**
 * A FrameLayout whose background and children are clipped to rounded corners. The radii are
 * android:radius for all corners, or the eight values of setRadiusArray (x and y of top-left,
 * top-right, bottom-right, bottom-left, as GradientDrawable takes them).
 */
public class CornerFrameLayout extends FrameLayout {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float[] radii;

    public CornerFrameLayout(Context context) {
        this(context, null);
    }

    public CornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CornerFrameLayout);
        float radius = a.getDimension(R.styleable.CornerFrameLayout_android_radius, 0f);
        a.recycle();
        if (radius > 0f) {
            radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        }
        // Without this, a layout with no background skips draw, and the clip would never apply.
        setWillNotDraw(false);
    }

    public void setRadiusArray(float[] radii) {
        // The array is copied, so later changes by the caller don't alter the clip until this is
        // called again.
        this.radii = radii == null ? null : radii.clone();
        updatePath(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the path at the new size, so radii set before the first layout take shape here.
        updatePath(w, h);
    }

    private void updatePath(int w, int h) {
        clipPath.reset();
        if (radii != null && radii.length >= 8) {
            bounds.set(0, 0, w, h);
            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (clipPath.isEmpty()) {
            super.draw(canvas);
            return;
        }
        // Saving and restoring to the count keeps the clip from reaching whatever the parent draws
        // next.
        int count = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(count);
    }
}
