package com.prisario.music.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.ezmusicplayer.demo.R;

/**
 * Sizes a view by a ratio of one of its sides. With base 0 the width is kept and the height is
 * width * ratio; with base 1 the height is kept and the width is height * ratio. A ratio of 1
 * makes the view square.
 */
public final class SquareHelper {

    /**
     * Turns the measured width and height into the exact measure specs to measure again with.
     */
    public interface SquareSizer {
        /**
         * Returns two specs, width first, then height.
         */
        int[] getMeasureSpecs(int width, int height);
    }

    public static final int BASE_WIDTH = 0;
    public static final int BASE_HEIGHT = 1;

    private SquareHelper() {
    }

    public static SquareSizer create(int base, float ratio) {
        return new RatioSizer(base, ratio);
    }

    /**
     * The sizer the layout asks for with squareRatio (and squareBase, width by default), or null
     * when it gives no ratio.
     */
    public static SquareSizer fromAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return null;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareHelper);
        try {
            if (!a.hasValue(R.styleable.SquareHelper_squareRatio)) {
                return null;
            }
            // Any squareBase other than 1 sizes by the width, since RatioSizer treats every base
            // but BASE_HEIGHT that way. The 1f default is never used, because the ratio was
            // checked present.
            return create(a.getInt(R.styleable.SquareHelper_squareBase, BASE_WIDTH),
                    a.getFloat(R.styleable.SquareHelper_squareRatio, 1f));
        } finally {
            // Recycled on both return paths.
            a.recycle();
        }
    }

    /**
     * The sizer the layout asks for, or a square one based on the width when it gives none.
     */
    public static SquareSizer fromAttributesOrSquare(Context context, AttributeSet attrs) {
        SquareSizer sizer = fromAttributes(context, attrs);
        return sizer != null ? sizer : create(BASE_WIDTH, 1f);
    }

    /**
     * The specs a view measures with: those sizer gives for the default size of the incoming
     * specs, or the incoming specs themselves when sizer is null.
     */
    public static int[] getMeasureSpecs(SquareSizer sizer, int widthMeasureSpec, int heightMeasureSpec) {
        if (sizer == null) {
            return new int[]{widthMeasureSpec, heightMeasureSpec};
        }
        // getDefaultSize(0, spec) is the spec's size for EXACTLY and AT_MOST, and 0 for
        // UNSPECIFIED. An unspecified base side, as in a scrolling parent, therefore gives a 0 by
        // 0 view.
        return sizer.getMeasureSpecs(View.getDefaultSize(0, widthMeasureSpec), View.getDefaultSize(0, heightMeasureSpec));
    }

    private static final class RatioSizer implements SquareSizer {
        private final int base;
        private final float ratio;

        RatioSizer(int base, float ratio) {
            this.base = base;
            this.ratio = ratio;
        }

        @Override
        public int[] getMeasureSpecs(int width, int height) {
            int w;
            int h;
            if (base == BASE_HEIGHT) {
                h = height;
                // Rounded to the nearest pixel: height 101 with ratio 0.5 gives width 51, since
                // 50.5 rounds up.
                w = Math.round(height * ratio);
            } else {
                w = width;
                h = Math.round(width * ratio);
            }
            // A negative ratio is held at 0. Both specs are EXACTLY, so the derived side can
            // exceed a parent's AT_MOST bound: width 300 at ratio 2 asks for height 600 even in a
            // 400 px slot.
            return new int[]{View.MeasureSpec.makeMeasureSpec(Math.max(0, w), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, h), View.MeasureSpec.EXACTLY)};
        }
    }
}
