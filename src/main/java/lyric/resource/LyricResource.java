package lyric.resource;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * A source of lyric text that a parser reads line by line.
 */
public interface LyricResource {
    /**
     * Each call opens a new reader, so the source can be read again from the start.
     */
    BufferedReader open() throws IOException;
}
