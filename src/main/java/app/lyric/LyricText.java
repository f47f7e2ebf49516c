/*
 * Holds the ordered lines of one lyric with a load state, a current index that callers set and
 * read, and a wrap cache key. addLines appends lines and sets the state. findLineIndex maps a
 * playback time to a line index. measure re-wraps every line unless the same settings were used
 * last time. Time lookup needs state 0; any other value, including the initial 3, makes
 * findLineIndex return -1.
 */
package app.lyric;

import android.graphics.Paint;

import util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import lyric.resource.LyricResource;

public class LyricText {
    private final List lines;
    private final LyricResource lyricResource;
    private int currentIndex = -1;
    private int state;
    private String measureTag;

    public LyricText(LyricResource lyricResource) {
        this.lyricResource = lyricResource;
        this.state = 3;
        this.lines = new ArrayList();
    }

    /**
     * Forces the next measure to re-wrap. addLines leaves the tag alone, so added lines are
     * wrapped only after this call or a change of settings.
     */
    public void clearMeasureTag() {
        this.measureTag = null;
    }

    // Index of the last non-empty line starting at or before the given time
    public int findLineIndex(long time) {
        if (hasNoTimedLines()) {
            return -1;
        }
        int size = this.lines.size();
        int candidate = 0;
        for (int i = 0; i < size; i++) {
            LyricLine line = (LyricLine) this.lines.get(i);
            if (line.getBeginTime() >= 0) {
                if (line.getBeginTime() > time) {
                    // Example: for lines at 0 'A', 1000 '' and 2000 'B' with time 1500, the empty
                    // line is skipped, so the third line returns 0.
                    return candidate;
                }
                if (!line.isEmpty()) {
                    candidate = i;
                }
            } else if (i < size - 1) {
                // A line with a negative start time moves the candidate to the line after it,
                // unless it is the last line.
                candidate = i + 1;
            }
        }
        // Reached when no timed line starts after the time, so time 2500 in that example gives 2;
        // with no lines this is -1.
        return size - 1;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public LyricLine getLyricLine(int index) {
        return (LyricLine) this.lines.get(index);
    }

    public int getLineCount() {
        return ListUtils.size(this.lines);
    }

    public LyricResource getResource() {
        return this.lyricResource;
    }

    public int getState() {
        return this.state;
    }

    public boolean hasNoTimedLines() {
        return this.state != 0;
    }

    // Re-wraps the lines only when text size, width or keepWords changed
    public void measure(Paint paint, int width, boolean keepWords) {
        // Cache key from integer text size, width and keepWords, e.g. size 42.7, width 600,
        // keepWords true gives "42-600-0".
        String key = ((int) paint.getTextSize()) + "-" + width + "-" + (!keepWords ? 1 : 0);
        if (!key.equals(this.measureTag)) {
            this.measureTag = key;
            for (LyricLine line : (List<LyricLine>) this.lines) {
                line.measure(paint, width, keepWords);
            }
        }
    }

    public void addLines(int status, List list) {
        this.state = status;
        if (ListUtils.size(list) > 0) {
            this.lines.addAll(list);
        }
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("LyricText{mLyricLines=");
        stringBuilder.append(this.lines);
        stringBuilder.append(", measureTag='");
        stringBuilder.append(this.measureTag);
        stringBuilder.append('\'');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
