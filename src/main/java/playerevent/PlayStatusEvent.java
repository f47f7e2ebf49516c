package playerevent;

/**
 * Playback progress of the video player, in milliseconds. VideoPlayer reports it to its listener,
 * and VideoController posts it on the bus.
 */
public class PlayStatusEvent {

    /**
     * int milliseconds: positions up to about 24.8 days fit.
     */
    private final int progress;

    private PlayStatusEvent(int progress) {
        this.progress = progress;
    }

    public static PlayStatusEvent create(int progress) {
        return new PlayStatusEvent(progress);
    }

    public int getProgress() {
        return progress;
    }
}
