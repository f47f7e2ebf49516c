package events;

/**
 * Bus event posted by VideoController when the video playback speed changes.
 */
public class SpeedEvent {

    private final float speed;

    private SpeedEvent(float speed) {
        this.speed = speed;
    }

    /**
     * Carries the new speed as given; no range is checked.
     */
    public static SpeedEvent create(float speed) {
        return new SpeedEvent(speed);
    }
}
