package event;

/**
 * Event sent through AudioController when the "show directory" setting is switched.
 */
public class ShowDirectoryEvent {

    private final boolean showDirectory;

    /**
     * The setting's new value, true when switched on.
     */
    public ShowDirectoryEvent(boolean showDirectory) {
        this.showDirectory = showDirectory;
    }
}
