package audio;

/**
 * Event carrying the id of the audio session the music player now uses.
 */
public class AudioSessionEvent {

    private final int sessionId;

    /**
     * The id is stored as given, without any check.
     */
    public AudioSessionEvent(int sessionId) {
        this.sessionId = sessionId;
    }
}
