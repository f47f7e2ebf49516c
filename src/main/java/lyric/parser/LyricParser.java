/*
 * Contract for turning a lyric resource into a LyricResult.
 */
package lyric.parser;

import lyric.resource.LyricResource;

public interface LyricParser {
    LyricResult parse(LyricResource lyricResource);
}
