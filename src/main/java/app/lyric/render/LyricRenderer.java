/*
 * Defines what a LyricView hands off to a lyric renderer. attach and detach bind the renderer to
 * its view. draw, handleTouch and computeScroll carry the view's callbacks. The setters configure
 * paints, bounds, scrolling and the playback time that picks the highlighted line.
 */
package app.lyric.render;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.prisario.music.model.lrc.view.LyricView;

import app.lyric.LyricText;

public interface LyricRenderer {


    void attach(LyricView view);

    void detach(LyricView view);

    void draw(Canvas canvas);

    LyricText getLyricData();

    boolean handleTouch(LyricView view, MotionEvent event);

    boolean isReady();

    void computeScroll();

    void setAlignment(int align);

    void setAutoScroll(boolean enabled);

    void setBounds(int left, int top, int right, int bottom);

    void setFadingEdges(float top, float bottom);

    void setHighlightColor(int highlightColor);

    void setHighlightTextSize(float highlightTextSize);

    void setIndicatorEnabled(boolean enabled);

    void setLineSpacing(float lineSpacing);

    void setMaxLines(int maxLines);

    void setNormalTextSize(float normalTextSize);

    void setPlayTime(long time);

    void setTextColor(int color);

    void setTimeTextColor(int timeTextColor);

    void setTimeTextSize(float timeTextSize);

    void setTypeface(Typeface typeface);
}
