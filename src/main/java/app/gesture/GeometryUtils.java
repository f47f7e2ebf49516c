/*
 * Static helpers for axis-aligned rectangles and flat x/y point arrays. getCorners expands a RectF
 * into four corner pairs, getSideLengths measures the first two edges of such an array, and
 * getBoundingRect folds pairs back into a rectangle.
 */
package app.gesture;

import android.graphics.RectF;

public abstract class GeometryUtils {
    public static float[] getCenterPoint(RectF rectF) {
        return new float[]{rectF.centerX(), rectF.centerY()};
    }

    public static float[] getCorners(RectF rectF) {
        float left = rectF.left;
        float top = rectF.top;
        float right = rectF.right;
        float bottom = rectF.bottom;
        // Eight floats, going clockwise on screen from top-left: top-left, top-right,
        // bottom-right, bottom-left.
        return new float[]{left, top, right, top, right, bottom, left, bottom};
    }

    public static float[] getSideLengths(float[] points) {
        // Gives the distances from point 0 to point 1 and from point 1 to point 2; for a
        // getCorners array of a 30x40 rect this is {30, 40}.
        return new float[]{(float) Math.sqrt(Math.pow(points[0] - points[2], 2.0d) + Math.pow(points[1] - points[3], 2.0d)), (float) Math.sqrt(Math.pow(points[2] - points[4], 2.0d) + Math.pow(points[3] - points[5], 2.0d))};
    }

    // Bounds of the given x/y pairs, each coordinate rounded to one decimal
    public static RectF getBoundingRect(float[] points) {
        RectF boundingRect = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        for (int i = 1; i < points.length; i += 2) {
            // Rounds to one decimal, e.g. 12.34 becomes 12.3. Starting i at 1 pairs each y with
            // the x before it, and a trailing odd value is skipped.
            float x = Math.round(points[i - 1] * 10.0f) / 10.0f;
            float y = Math.round(points[i] * 10.0f) / 10.0f;
            float left = boundingRect.left;
            if (x < left) {
                left = x;
            }
            boundingRect.left = left;
            float top = boundingRect.top;
            if (y < top) {
                top = y;
            }
            boundingRect.top = top;
            float right = boundingRect.right;
            float newRight = x > right ? x : right;
            boundingRect.right = newRight;
            float bottom = boundingRect.bottom;
            boundingRect.bottom = y > bottom ? y : bottom;
        }
        // With no pairs the infinite start values remain, and sort swaps them, so left and top
        // become negative infinity and right and bottom positive infinity.
        boundingRect.sort();
        return boundingRect;
    }
}
