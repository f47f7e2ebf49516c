package events;

import playmode.PlayMode;

/**
 * Bus event posted by VideoController when its play mode changes.
 */
public class ModeEvents {

    private final PlayMode mode;

    private ModeEvents(PlayMode mode) {
        this.mode = mode;
    }

    /**
     * Carries the new play mode as given; null is not rejected.
     */
    public static ModeEvents create(PlayMode mode) {
        return new ModeEvents(mode);
    }
}
