package app.gesture;

import android.graphics.RectF;

public abstract class GeometryUtils {
    public static float[] getCenterPoint(RectF rectF) {
        return new float[]{rectF.centerX(), rectF.centerY()};
    }

    public static float[] getCorners(RectF rectF) {
        float f = rectF.left;
        float f2 = rectF.top;
        float f3 = rectF.right;
        float f4 = rectF.bottom;
        // Corners clockwise from top-left as x/y pairs: left,top; right,top; right,bottom;
        // left,bottom.
        return new float[]{f, f2, f3, f2, f3, f4, f, f4};
    }

    /**
     * Expects at least three x/y points; returns the length of edge p0-p1 and edge p1-p2, e.g.
     * width and height for getCorners output.
     */
    public static float[] getSideLengths(float[] fArr) {
        return new float[]{(float) Math.sqrt(Math.pow(fArr[0] - fArr[2], 2.0d) + Math.pow(fArr[1] - fArr[3], 2.0d)), (float) Math.sqrt(Math.pow(fArr[2] - fArr[4], 2.0d) + Math.pow(fArr[3] - fArr[5], 2.0d))};
    }

    // Bounds of the given x/y pairs, each coordinate rounded to one decimal
    public static RectF getBoundingRect(float[] points) {
        // Starts inverted so the first point sets every edge; with no points the infinities
        // survive and sort() swaps them.
        RectF boundingRect = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        // Steps over x/y pairs; a trailing unpaired value is ignored.
        for (int i = 1; i < points.length; i += 2) {
            // Rounding to tenths, e.g. 3.14 becomes 3.1 and 3.15 becomes 3.2.
            float round = Math.round(points[i - 1] * 10.0f) / 10.0f;
            float round2 = Math.round(points[i] * 10.0f) / 10.0f;
            float f3 = boundingRect.left;
            if (round < f3) {
                f3 = round;
            }
            boundingRect.left = f3;
            float f4 = boundingRect.top;
            if (round2 < f4) {
                f4 = round2;
            }
            boundingRect.top = f4;
            float f5 = boundingRect.right;
            float f6 = round > f5 ? round : f5;
            boundingRect.right = f6;
            float f7 = boundingRect.bottom;
            boundingRect.bottom = round2 > f7 ? round2 : f7;
        }
        boundingRect.sort();
        return boundingRect;
    }
}
