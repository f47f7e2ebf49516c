/*
 * Value object that describes how a track ended: the music, a flag for whether play was intended
 * when it ended, a repeating flag and a status code. create fills all four fields through the
 * setters, and any nonzero status counts as an error.
 */
package app.player3;

import com.prisario.music.entity.Music;

public class CompleteInfo {

    private boolean wasPlaying;
    private int error;
    private Music music;
    private boolean repeating;

    public static CompleteInfo create(Music music, boolean playingWhenComplete, boolean repeating, int error) {
        CompleteInfo info = new CompleteInfo();
        info.setPlayingWhenComplete(playingWhenComplete);
        info.setError(error);
        info.setMusic(music);
        info.setRepeating(repeating);
        return info;
    }

    public int getError() {
        return error;
    }

    public Music getMusic() {
        return music;
    }

    public boolean isRepeating() {
        return repeating;
    }

    public boolean hasError() {
        return error != 0;
    }

    public boolean isPlayingWhenComplete() {
        return wasPlaying;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public void setPlayingWhenComplete(boolean playing) {
        wasPlaying = playing;
    }

    /**
     * Reads the music's path, so music must be set before this is called.
     */
    @Override
    public String toString() {
        return "CompleteInfo{"
                + "isPlayingWhenComplete="
                + wasPlaying
                + ", error="
                + error
                + ", mMusic="
                + music.getPath()
                + '}';
    }
}
