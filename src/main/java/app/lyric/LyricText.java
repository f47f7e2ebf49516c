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
        // Starts non-zero, so findLineIndex returns -1 until addLines sets state 0.
        this.state = 3;
        this.lines = new ArrayList();
    }

    public void clearMeasureTag() {
        this.measureTag = null;
    }

    // Index of the last non-empty line starting at or before the given time
    public int findLineIndex(long j) {
        // Only state 0 allows lookup; any other state returns -1.
        if (isActive()) {
            return -1;
        }
        int size = this.lines.size();
        int i = 0;
        for (int i2 = 0; i2 < size; i2++) {
            LyricLine lyricLine = (LyricLine) this.lines.get(i2);
            // Lines with negative begin time are untimed; they push the candidate to the next line
            // unless last.
            if (lyricLine.getBeginTime() >= 0) {
                if (lyricLine.getBeginTime() > j) {
                    // Stops at the first line that starts later; an empty line at or before the
                    // time keeps the earlier candidate.
                    return i;
                }
                if (!lyricLine.isEmpty()) {
                    i = i2;
                }
            } else if (i2 < size - 1) {
                i = i2 + 1;
            }
        }
        // Reached when no line starts later, including -1 for no lines.
        return size - 1;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public LyricLine getLyricLine(int i) {
        return (LyricLine) this.lines.get(i);
    }

    public int getLineCount() {
        return ListUtils.size(this.lines);
    }

    public LyricResource getMeasurer() {
        return this.lyricResource;
    }

    public int getState() {
        return this.state;
    }

    public boolean isActive() {
        return this.state != 0;
    }

    // Re-wraps the lines only when text size, width or flag changed
    public void measure(Paint paint, int i, boolean z) {
        // Cache key from integer text size, width and flag, e.g. size 42.7, width 600, flag true
        // gives "42-600-0".
        String str = ((int) paint.getTextSize()) + "-" + i + "-" + (!z ? 1 : 0);
        if (!str.equals(this.measureTag)) {
            this.measureTag = str;
            for (LyricLine line : (List<LyricLine>) this.lines) {
                line.measure(paint, i, z);
            }
        }
    }

    public void addLines(int i, List list) {
        // The state is set even when the list is empty; lines are appended, never replaced.
        this.state = i;
        if (ListUtils.size(list) > 0) {
            this.lines.addAll(list);
        }
    }

    public void setCurrentIndex(int i) {
        this.currentIndex = i;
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
