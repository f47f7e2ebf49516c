package playerevent;

import app.player.VideoOutput;

/**
 * Bus event posted by VideoController when the video output changes; getState().getMode() tells
 * which kind of output is now attached.
 */
public class DisplayChangeEvent {

    private final VideoOutput state;

    private DisplayChangeEvent(VideoOutput state) {
        this.state = state;
    }

    /**
     * The only way to build one; the output is held as given.
     */
    public static DisplayChangeEvent create(VideoOutput state) {
        return new DisplayChangeEvent(state);
    }

    public VideoOutput getState() {
        return state;
    }
}
