package com.prisario.mediaplayer.subtitle;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;

import java.util.List;

/**
 * A decoded subtitle together with the path of the file it was read from. It answers the
 * {@link Subtitle} calls from the decoded cues, so a view can show it directly.
 */
public class LoadedSubtitle implements Subtitle {

    private final String path;
    /**
     * Every Subtitle call goes to this decoded subtitle; the path only identifies the file.
     */
    private final Subtitle subtitle;

    public LoadedSubtitle(String path, Subtitle subtitle) {
        this.path = path;
        this.subtitle = subtitle;
    }

    /**
     * The absolute path of the subtitle file.
     */
    public String getPath() {
        return path;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        return subtitle.getNextEventTimeIndex(timeUs);
    }

    @Override
    public int getEventTimeCount() {
        return subtitle.getEventTimeCount();
    }

    @Override
    public long getEventTime(int index) {
        return subtitle.getEventTime(index);
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        return subtitle.getCues(timeUs);
    }
}
