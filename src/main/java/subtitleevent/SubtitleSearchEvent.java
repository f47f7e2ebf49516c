package subtitleevent;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

import java.util.ArrayList;

/**
 * Bus event posted when a subtitle search ends: the request and the subtitles found (empty, never
 * null, when the search failed).
 */
public class SubtitleSearchEvent {

    private final SubtitleRequest request;
    private final ArrayList<SubtitleInfo> results;

    public SubtitleSearchEvent(SubtitleRequest request, ArrayList<SubtitleInfo> results) {
        this.request = request;
        this.results = results;
    }

    public SubtitleRequest getRequest() {
        return request;
    }

    /**
     * Empty, never null, on failure. The list is the one passed in, not a copy.
     */
    public ArrayList<SubtitleInfo> getResults() {
        return results;
    }
}
