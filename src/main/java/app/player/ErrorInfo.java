/*
 * Holds whether playback was running and an integer error code; create fills both in one call, and
 * VideoPlayer's handler passes the result to the listener's setVisualizer.
 */
package app.player;

public class ErrorInfo {
    private boolean wasPlaying;
    private int errorCode;

    public static ErrorInfo create(boolean wasPlaying, int errorCode) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setWasPlaying(wasPlaying);
        errorInfo.setErrorCode(errorCode);
        return errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isWasPlaying() {
        return wasPlaying;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setWasPlaying(boolean wasPlaying) {
        this.wasPlaying = wasPlaying;
    }
}
