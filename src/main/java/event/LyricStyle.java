package event;

/**
 * Event sent through AudioController when a lyric display setting changes. Each flag names the
 * setting that changed: text size, colour, controller (auto-scroll), alignment and typeface
 * style; listeners reread only those values from the preferences.
 */
public class LyricStyle {

    private final boolean sizeChanged;
    private final boolean colorChanged;
    private final boolean controllerChanged;
    private final boolean alignChanged;
    private final boolean styleChanged;

    /**
     * Several flags may be true at once. The order is size, colour, controller, alignment, style,
     * all booleans, so a swapped pair still compiles.
     */
    public LyricStyle(boolean sizeChanged, boolean colorChanged, boolean controllerChanged,
                      boolean alignChanged, boolean styleChanged) {
        this.sizeChanged = sizeChanged;
        this.colorChanged = colorChanged;
        this.controllerChanged = controllerChanged;
        this.alignChanged = alignChanged;
        this.styleChanged = styleChanged;
    }

    public boolean isSizeChanged() {
        return sizeChanged;
    }

    public boolean isColorChanged() {
        return colorChanged;
    }

    /**
     * Controller is the auto-scroll setting.
     */
    public boolean isControllerChanged() {
        return controllerChanged;
    }

    public boolean isAlignChanged() {
        return alignChanged;
    }

    public boolean isStyleChanged() {
        return styleChanged;
    }
}
