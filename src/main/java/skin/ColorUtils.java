package skin;

/**
 * Fixed skin colors chosen by whether the surface they are drawn on is light, for views styled
 * without a Theme at hand, and a color adjustment for icons.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Text and icon color on a light or a dark surface.
     */
    public static int getTextColor(boolean light) {
        return light ? 0xDE000000 : 0xFFFFFFFF;
    }

    /**
     * Secondary text color on a light or a dark surface.
     */
    public static int getItemTextExtraColor(boolean light) {
        return light ? 0x8A000000 : 0x80FFFFFF;
    }

    /**
     * Pressed-state overlay on a light or a dark surface.
     */
    public static int getPressedColor(boolean light) {
        // The dark overlay here is 0x33 (20%), stronger than the 0x27 that AbstractTheme uses.
        return light ? 0x1A000000 : 0x33FFFFFF;
    }

    /**
     * Lightens a dark color (luminance under 0.2) by mixing in 40% white, so that an icon of that
     * color still shows on the dark backgrounds it is drawn on; other colors are returned as they
     * are.
     */
    public static int adjustColor(int color) {
        // For example, black 0xFF000000 becomes 0xFF666666, since each channel is 0.4 × 255 = 102.
        if (androidx.core.graphics.ColorUtils.calculateLuminance(color) < 0.2) {
            return androidx.core.graphics.ColorUtils.blendARGB(color, 0xFFFFFFFF, 0.4f);
        }
        return color;
    }
}
