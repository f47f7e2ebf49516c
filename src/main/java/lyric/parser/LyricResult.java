/*
 * Holds a status code and a lyric list in final fields. Results built with only a status return
 * null from getLyrics.
 */
package lyric.parser;

import java.util.List;

public class LyricResult {
    private final int status;
    private final List lyrics;

    public LyricResult(int status) {
        this.status = status;
        this.lyrics = null;
    }

    public int getStatus() {
        return status;
    }

    public List getLyrics() {
        return lyrics;
    }

    public LyricResult(int status, List lyrics) {
        this.status = status;
        this.lyrics = lyrics;
    }
}
