package event;

/**
 * Event sent through AudioController when the play queue was reordered by dragging.
 */
public class PlayEvent {

    private final int type;

    /**
     * The type value is kept as given; no range is checked.
     */
    public PlayEvent(int type) {
        this.type = type;
    }
}
