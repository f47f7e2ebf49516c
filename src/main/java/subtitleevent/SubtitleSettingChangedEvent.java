package subtitleevent;

/**
 * Bus event posted when the subtitle colour, size or visibility setting changes; subscribers read
 * the new values from the settings.
 */
public class SubtitleSettingChangedEvent {

    private SubtitleSettingChangedEvent() {
    }

    /**
     * Carries no values; subscribers read them from the settings.
     */
    public static SubtitleSettingChangedEvent create() {
        return new SubtitleSettingChangedEvent();
    }
}
