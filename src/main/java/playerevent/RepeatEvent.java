package playerevent;

/**
 * Bus event posted by VideoController when video playback starts or pauses.
 */
public class RepeatEvent {

    private final boolean playing;

    private RepeatEvent(boolean playing) {
        this.playing = playing;
    }

    public static RepeatEvent create(boolean playing) {
        return new RepeatEvent(playing);
    }

    /**
     * true when playback started, false when it paused.
     */
    public boolean isPlaying() {
        return playing;
    }
}
