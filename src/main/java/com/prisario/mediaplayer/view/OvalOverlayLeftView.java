package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The translucent backdrop behind the rewind hint of the video player: it fills the view from its
 * left edge, and its inner (right) edge bows out in an arc that touches the view's right edge at
 * mid-height. {@link OvalOverlayRightView} is its mirror image for fast forward.
 */
public class OvalOverlayLeftView extends View {

    /**
     * Alpha 0x33 keeps the white fill translucent.
     */
    private static final int FILL_COLOR = 0x33ffffff;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public OvalOverlayLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(FILL_COLOR);
    }

    /** True when the shape is anchored at the right edge and bows to the left. */
    protected boolean isMirrored() {
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The curve's ends sit a quarter of the width in from the inner edge; its control point
        // lies the same distance beyond it, so the curve's middle just reaches the inner edge.
        float bulge = w / 4f;
        path.reset();
        // The mirrored branch is the same shape flipped: ends at x = bulge, control point at
        // -bulge, so the middle reaches x = 0.
        if (isMirrored()) {
            path.moveTo(w, 0);
            path.lineTo(bulge, 0);
            path.quadTo(-bulge, h / 2f, bulge, h);
            path.lineTo(w, h);
        } else {
            path.moveTo(0, 0);
            path.lineTo(w - bulge, 0);
            // A quadratic curve's midpoint is (start + 2·control + end) / 4: with w = 200 the ends
            // at 150 and the control at 250 meet x = 200.
            path.quadTo(w + bulge, h / 2f, w - bulge, h);
            path.lineTo(0, h);
        }
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
