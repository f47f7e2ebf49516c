package subtitleevent;

/**
 * Bus event posted when the subtitle time offset of the current item changes.
 */
public class OffsetChangedEvent {

    private OffsetChangedEvent() {
    }

    /**
     * Carries no data; create() is the only way to make one.
     */
    public static OffsetChangedEvent create() {
        return new OffsetChangedEvent();
    }
}
