/*
 * Holds one lyric line's start time and text, and wraps that text to a pixel width. measure clears
 * and refills wrappedLines through TimeUtils.wrapText, and getLineCount and getWrappedLines read
 * that result. The empty flag caches whether the text is null or empty, so blank lines skip
 * wrapping and report zero lines.
 */
package app.lyric;

import android.graphics.Paint;
import android.text.TextUtils;

import util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import lyric.TimeUtils;

public class LyricLine {
    /**
     * Final and handed out directly by getWrappedLines, so callers see the contents left by each
     * later measure.
     */
    private final List wrappedLines;
    private String lyricText;
    private long beginTime;
    private boolean empty;

    public LyricLine(long beginTime) {
        this(beginTime, null);
    }

    public LyricLine(long beginTime, String lyricText) {
        this.beginTime = beginTime;
        this.lyricText = lyricText;
        this.empty = TextUtils.isEmpty(this.lyricText);
        this.wrappedLines = new ArrayList(1);
    }

    public long getBeginTime() {
        return this.beginTime;
    }

    public int getLineCount() {
        return ListUtils.size(this.wrappedLines);
    }

    public List getWrappedLines() {
        return this.wrappedLines;
    }

    public String getLyricText() {
        return this.lyricText;
    }

    public boolean isEmpty() {
        return this.empty;
    }

    public void measure(Paint paint, int width, boolean keepWords) {
        this.wrappedLines.clear();
        if (!this.empty) {
            TimeUtils.wrapText(paint, this.lyricText, width, this.wrappedLines, keepWords);
        }
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setLyricText(String lyricText) {
        this.lyricText = lyricText;
        // Only the flag is updated here; wrappedLines keeps the old wrap until measure runs again.
        this.empty = TextUtils.isEmpty(this.lyricText);
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("LyricLine{beginTime=");
        stringBuilder.append(this.beginTime);
        stringBuilder.append(", lyricText='");
        stringBuilder.append(this.lyricText);
        stringBuilder.append('\'');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
