package app.folder;

/**
 * Event sent through AudioController when the "show hidden folders" setting is switched.
 */
public class HiddenFolderEvent {

    /**
     * True when hidden folders are now to be shown.
     */
    private final boolean showHidden;

    public HiddenFolderEvent(boolean showHidden) {
        this.showHidden = showHidden;
    }

    public boolean isShowHidden() {
        return showHidden;
    }
}
