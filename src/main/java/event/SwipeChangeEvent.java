package event;

/**
 * Event sent through AudioController when the "swipe to change songs" setting is switched.
 */
public class SwipeChangeEvent {

    private final boolean swipeEnabled;

    /**
     * The setting's new value: true when swiping changes songs.
     */
    public SwipeChangeEvent(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }
}
