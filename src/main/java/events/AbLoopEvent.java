package events;

/**
 * Bus event posted by VideoController when the A-B loop is switched on or off.
 */
public class AbLoopEvent {

    private final boolean enabled;

    private AbLoopEvent(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Builds the event; enabled is the loop's new state.
     */
    public static AbLoopEvent create(boolean enabled) {
        return new AbLoopEvent(enabled);
    }
}
