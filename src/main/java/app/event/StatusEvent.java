package app.event;

/**
 * Buffering progress of the video player, in percent. VideoPlayer reports it to its listener,
 * and VideoController posts it on the bus.
 */
public class StatusEvent {

    private final int percent;

    private StatusEvent(int percent) {
        this.percent = percent;
    }

    /**
     * The percent is stored as given; nothing limits it to 0..100.
     */
    public static StatusEvent create(int percent) {
        return new StatusEvent(percent);
    }
}
