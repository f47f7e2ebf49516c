package subtitleevent;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

/**
 * Bus event posted when a subtitle download ends: the request, the subtitle downloaded and the
 * path of the saved file (null when the download or save failed).
 */
public class SubtitleDownloadEvent {

    /**
     * Identifies which request this download answered.
     */
    private final SubtitleRequest request;
    private final SubtitleInfo info;
    private final String path;

    public SubtitleDownloadEvent(SubtitleRequest request, SubtitleInfo info, String path) {
        this.request = request;
        this.info = info;
        this.path = path;
    }

    public SubtitleRequest getRequest() {
        return request;
    }

    public SubtitleInfo getInfo() {
        return info;
    }

    /**
     * Null when the download or save failed; check before opening the file.
     */
    public String getPath() {
        return path;
    }
}
