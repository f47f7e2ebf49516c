/*
 * Draws a fixed block centered in the bounds: the line found for playTime in the highlight paint,
 * then rows of the following lines until maxLines rows are used. Each draw shrinks the current
 * line's size in up to five steps until its wrapped rows fit, and scales the other lines' size by
 * the same ratio. Touch, scrolling, fades, time label and indicator settings have no effect.
 */
package app.lyric.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.prisario.music.model.lrc.view.LyricView;

import app.lyric.LyricLine;
import app.lyric.LyricText;
import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class StaticLyricRenderer implements LyricRenderer {
    private int alignment;
    private final Rect bounds;
    private Paint currentPaint;
    private float lineSpacing;
    private LyricText lyricData;
    /**
     * Rows of the following lines, cleared and refilled on each draw.
     */
    private final List<String> lines;
    /**
     * Highlight size from setHighlightTextSize; 0 until that is called.
     */
    private float lineTextSize;
    /**
     * Floor used to size the shrink steps: 12 px until attach sets 8 sp.
     */
    private float margin;
    private int maxLines;
    private Paint otherPaint;
    private long playTime;
    private float normalTextSize;
    private LyricView view;

    public StaticLyricRenderer(LyricText lyricText) {
        playTime = 25000L;
        maxLines = 1;
        margin = 12.0f;
        alignment = 1;
        lyricData = lyricText;
        bounds = new Rect();
        otherPaint = new Paint(1);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint = new Paint(1);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        lineSpacing = otherPaint.getFontSpacing();
        lines = new ArrayList<>();
    }

    private void invalidateView() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    @Override
    public void setHighlightColor(int highlightColor) {
        currentPaint.setColor(highlightColor);
    }

    @Override
    public void setMaxLines(int maxLines) {
        // Zero or negative counts are ignored, so at least one row remains.
        if (maxLines > 0) {
            this.maxLines = maxLines;
        }
    }

    @Override
    public void detach(LyricView view) {
        this.view = null;
    }

    @Override
    public boolean handleTouch(LyricView view, MotionEvent event) {
        // This renderer consumes no touches.
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        float adjustedCurrentTextSize;
        int width = bounds.width();
        if (lyricData == null || lyricData.getLineCount() == 0 || width <= 0) {
            return;
        }
        lyricData.clearMeasureTag();
        int currentLyricLineIndex = lyricData.findLineIndex(playTime);
        LyricLine currentLyricLine = currentLyricLineIndex != -1
                ? lyricData.getLyricLine(currentLyricLineIndex)
                : null;
        int visibleLines = maxLines;
        float originalCurrentTextSize = lineTextSize;
        if (currentLyricLine != null) {
            // 逐步缩小当前行字号,直到换行后不超过最大行数
            float step = (lineTextSize - margin) / 5.0f;
            int i = 0;
            while (i < 5) {
                adjustedCurrentTextSize = lineTextSize - (((float) i) * step);
                currentPaint.setTextSize(adjustedCurrentTextSize);
                currentLyricLine.measure(currentPaint, width, false);
                if (currentLyricLine.getLineCount() <= visibleLines) {
                    originalCurrentTextSize = adjustedCurrentTextSize;
                    break;
                }
                i++;
                originalCurrentTextSize = adjustedCurrentTextSize;
            }
        }
        lines.clear();
        // Other lines shrink by the same ratio: 48 reduced to 33.6 is 0.7, so a normal size of 36
        // becomes 25.2.
        otherPaint.setTextSize(originalCurrentTextSize / lineTextSize * normalTextSize);
        int currentLineCount = currentLyricLine != null ? currentLyricLine.getLineCount() : 0;
        if (currentLineCount > visibleLines) {
            currentLineCount = visibleLines;
        }
        // Rows left for following lines after the current line's rows.
        int availableLines = visibleLines - currentLineCount;
        // 用后续歌词行填满剩余行数
        while (availableLines > 0) {
            currentLyricLineIndex++;
            if (currentLyricLineIndex >= lyricData.getLineCount()) {
                break;
            } else {
                LyricLine nextLyricLine = lyricData.getLyricLine(currentLyricLineIndex);
                nextLyricLine.measure(otherPaint, width, false);
                for (String str : (List<String>) nextLyricLine.getWrappedLines()) {
                    lines.add(str);
                    availableLines--;
                    if (availableLines <= 0) {
                        break;
                    }
                }
            }
        }
        float totalHeight;
        int lineCount = lines.size();
        if (currentLineCount == 0) {
            // Heights use the nominal sizes, not the shrunk ones. Example: a two-row current line
            // at 48, one other row at 36 and spacing 10 give 96 + 10 + 36 + 10 = 152, so the block
            // starts 76 above the center.
            totalHeight = (normalTextSize * ((float) lineCount)) + (lineSpacing * ((float) (lineCount - 1)));
        } else {
            totalHeight = ((((lineTextSize * ((float) currentLineCount)) + (((float) (currentLineCount - 1)) * lineSpacing)) + (normalTextSize * ((float) lineCount))) + (lineSpacing * ((float) lineCount)));
        }
        float top = bounds.centerY() - (totalHeight / 2.0f);
        float centerX = (float) bounds.centerX();
        if (currentLineCount > 0) {
            List<String> wrappedLines = currentLyricLine.getWrappedLines();
            for (int i = 0; i < currentLineCount; i++) {
                // Each row is vertically centered at its top plus half the size, rows stepping by
                // size plus spacing.
                canvas.drawText(wrappedLines.get(i), centerX, DensityUtil.getBaseline(currentPaint, (lineTextSize / 2.0f) + top + (i * (lineTextSize + lineSpacing))), currentPaint);
            }
        }
        // Following rows start one spacing below the current line's last row.
        float otherTop = top + ((lineTextSize * ((float) currentLineCount)) + (lineSpacing * ((float) currentLineCount)));
        if (lineCount <= 0) {
            return;
        }
        for (int i = 0; i < lineCount; i++) {
            canvas.drawText(lines.get(i), centerX, DensityUtil.getBaseline(otherPaint, (normalTextSize / 2.0f) + otherTop + (i * (normalTextSize + lineSpacing))), otherPaint);
        }
    }

    @Override
    public boolean isReady() {
        // Ready as soon as lyric data exists.
        return lyricData != null;
    }

    @Override
    public void setPlayTime(long time) {
        // Redraws only on a real change of time.
        if (playTime != time) {
            playTime = time;
            invalidateView();
        }
    }

    @Override
    public void setTextColor(int normalTextColor) {
        otherPaint.setColor(normalTextColor);
    }

    @Override
    public void setNormalTextSize(float normalTextSize) {
        this.normalTextSize = normalTextSize;
        otherPaint.setTextSize(normalTextSize);
        invalidateView();
    }

    @Override
    public void setLineSpacing(float lineSpacing) {
        if (lineSpacing >= 0.0f) {
            this.lineSpacing = lineSpacing;
        } else {
            this.lineSpacing = otherPaint.getFontSpacing();
        }
    }

    @Override
    public LyricText getLyricData() {
        return lyricData;
    }

    @Override
    public void computeScroll() {
    }

    @Override
    public void setTimeTextSize(float timeTextSize) {
    }

    @Override
    public void setTimeTextColor(int timeTextColor) {
    }

    @Override
    public void setTypeface(Typeface typeface) {
        currentPaint.setTypeface(typeface);
        otherPaint.setTypeface(typeface);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    @Override
    public void setIndicatorEnabled(boolean enabled) {
    }

    @Override
    public void setFadingEdges(float fadeStart, float fadeEnd) {
    }

    @Override
    public void setAutoScroll(boolean enabled) {
    }

    @Override
    public void setAlignment(int align) {
        alignment = align;
    }

    @Override
    public void setHighlightTextSize(float highlightTextSize) {
        lineTextSize = highlightTextSize;
        currentPaint.setTextSize(highlightTextSize);
        invalidateView();
    }

    @Override
    public void attach(LyricView view) {
        this.view = view;
        if (view != null) {
            // Converts the 8 sp shrink floor for this view's display.
            margin = DensityUtil.sp2px(view.getContext(), 8.0f);
        }
    }
}
