package style;

/**
 * Bus event posted when the video home switches between folder view (7) and file view (4).
 */
public class VideoStyleEvent {

    /**
     * Only 7 or 4 are expected; the constructor does not check the value.
     */
    private final int style;

    public VideoStyleEvent(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }
}
