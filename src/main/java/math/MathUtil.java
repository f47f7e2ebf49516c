package math;

/**
 * Clamping and linear interpolation.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /**
     * The value limited to the range min..max.
     */
    public static int clamp(int value, int min, int max) {
        // When min is greater than max, the result is always min.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The value limited to the range min..max.
     */
    public static float clamp(float value, float min, float max) {
        // When min is greater than max, the result is always min; a NaN value comes back as NaN.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The value at fraction t of the way from start to end (lerp(-15, 15, 0.5f) gives 0).
     */
    public static float lerp(float start, float end, float t) {
        // t is not limited: values outside 0..1 run past start or end.
        return start + (end - start) * t;
    }

    /**
     * How far value lies from min towards max, limited to 0..1 (fraction(0, 1000, 250) gives
     * 0.25); 0 when min equals max.
     */
    public static float fraction(float min, float max, float value) {
        // Without this guard, the float division by zero would give NaN or infinity.
        if (max == min) {
            return 0f;
        }
        return clamp((value - min) / (max - min), 0f, 1f);
    }
}
