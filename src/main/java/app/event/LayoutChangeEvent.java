package app.event;

/**
 * Bus event posted when a video list layout changes; type 1 is the file list, and viewType is
 * the new layout (0 grid, 1 list, 2 full title).
 */
public class LayoutChangeEvent {

    private final int type;
    private final int viewType;

    /**
     * Values are stored as given; nothing checks them against the listed codes.
     */
    public LayoutChangeEvent(int type, int viewType) {
        this.type = type;
        this.viewType = viewType;
    }

    public int getType() {
        return type;
    }

    public int getViewType() {
        return viewType;
    }
}
