/*
 * Draws every lyric line in one vertical column shifted by scrollOffset, with the line found for
 * playTime drawn in the highlight paint. updateLayout derives that offset, the content height and
 * the range minScroll to maxScroll, and the OverScroller, advanced through computeScroll, animates
 * toward new offsets. Drags and flings set userScrolling and show a time indicator whose tap seeks
 * playback, and resumeRunnable ends that mode three seconds after lift. With auto-scroll on and
 * lyric state 5, scrollRunnable drifts the column upward. attach must run before touch or
 * computeScroll, since it creates the scroller and detector.
 */
package app.lyric.render;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.OverScroller;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.music.model.lock.DragDismissLayout;
import com.prisario.music.model.lrc.view.LyricView;

import app.lyric.LyricLine;
import app.lyric.LyricText;
import math.MathUtil;
import res.DrawableLoader;
import app.player4.AudioController;
import util.AppHolder;
import helper.TimeFormatter;
import util.DensityUtil;

import java.util.List;

public class ScrollLyricRenderer implements LyricRenderer, GestureDetector.OnGestureListener {
    /**
     * Fade stop positions as fractions of the gradient span from bounds top to bottom; zero or
     * less turns that edge off in createFadeGradient.
     */
    private float fadeEnd;
    private float fadeStart;
    protected boolean autoScrollEnabled;
    protected final Rect bounds;
    protected LyricView lyricView;
    protected final LyricText lyricData;
    protected float maxScroll;
    protected float minScroll;
    protected long playTime;
    protected final Paint highlightPaint;
    protected boolean indicatorEnabled;
    protected Drawable indicatorDrawable;
    protected int alignment;
    /**
     * Current line index stored by the last updateLayout that changed anything, -1 initially;
     * compared so unchanged relayouts report false.
     */
    protected int lastLineIndex;
    /**
     * Sum of vertical drag distances below the touch slop, gathered before user scrolling starts
     * and reset on each down.
     */
    protected float scrollAccumulator;
    /**
     * True from onDown until the first onScroll of a gesture, which alone decides whether the
     * parent may intercept.
     */
    private boolean firstScroll;
    protected final Runnable resumeRunnable;
    protected final Paint textPaint;
    protected final Paint timePaint;
    /**
     * Cached width reserved for the time label, -1 meaning recompute; setTimeTextSize and
     * setAlignment reset it.
     */
    protected int timeLabelWidth;
    protected float lineSpacing;
    /**
     * Vertical translation of the whole column: the top of the first row sits at this y in view
     * coordinates.
     */
    protected float scrollOffset;
    /**
     * Column height from the last updateLayout, used to rescale the offset when scroll position is
     * preserved.
     */
    protected float contentHeight;
    /**
     * Scaled system touch slop, read lazily; zero means not yet read.
     */
    protected float touchSlop;
    protected boolean indicatorPressed;
    protected GestureDetector gestureDetector;
    protected OverScroller scroller;
    /**
     * True while a drag or its fling owns the offset; it stops setPlayTime from relayouting and
     * makes draw show the time indicator.
     */
    protected boolean userScrolling;
    protected DragDismissLayout dragLayout;
    /**
     * Marks the parent lookup as done, so a missing DragDismissLayout is not searched for again.
     */
    protected boolean dragLayoutFound;
    protected final Runnable scrollRunnable;

    public ScrollLyricRenderer(LyricText lyricText) {
        playTime = 25000L;
        timeLabelWidth = -1;
        lastLineIndex = -1;
        alignment = 1;
        // Leaves user scrolling, redraws and restarts auto-scroll; removing before posting keeps
        // the loop from being queued twice.
        resumeRunnable = new Runnable() {
            public void run() {
                userScrolling = false;
                invalidateView();
                if (lyricView != null && autoScrollEnabled) {
                    lyricView.removeCallbacks(scrollRunnable);
                    lyricView.post(scrollRunnable);
                }
            }
        };
        scrollRunnable = new Runnable() {
            private long frameDelay;

            public void run() {
                // The loop runs only while attached, enabled and in state 5; when a check fails it
                // stops by not reposting itself.
                if (lyricView != null && autoScrollEnabled && lyricData.getState() == 5) {
                    if (scroller != null && !scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    // Moves the column up one pixel per tick: offset 100 with minScroll 40 becomes
                    // 99, and at minScroll it stays put while ticks continue.
                    scrollOffset = MathUtil.clamp(scrollOffset - 1.0f, minScroll, maxScroll);
                    invalidateView();
                    if (frameDelay == 0) {
                        frameDelay = (long) (1000.0f / textPaint.getTextSize());
                    }
                    // Next tick in 30 ms, about 33 pixels per second.
                    lyricView.postDelayed(this, 30);
                }
            }
        };
        lyricData = lyricText;
        bounds = new Rect();
        textPaint = new Paint(1);
        highlightPaint = new Paint(1);
        timePaint = new Paint(1);
        timePaint.setStrokeWidth(1.0f);
        lineSpacing = textPaint.getFontSpacing();
    }

    /**
     * Returns 0 with the indicator off. Only center alignment (1) reserves space: 27 dp plus twice
     * the width of the formatted zero time, so at density 3 with a 60 px label it is 81 + 120 =
     * 201. Without an Application it returns 0 uncached, so a later call retries.
     */
    protected int getTimeLabelWidth() {
        if (!indicatorEnabled) {
            return 0;
        }
        if (timeLabelWidth == -1) {
            Application application;
            if (alignment != 1) {
                timeLabelWidth = 0;
            } else if ((application = AppHolder.getInstance().getApplication()) == null) {
                return 0;
            } else {
                timeLabelWidth = (int) (DensityUtil.dp2px(application, 27.0f) + (timePaint.measureText(TimeFormatter.formatTime(0)) * 2.0f));
            }
        }
        return timeLabelWidth;
    }

    /**
     * If a user scroll is active, cancels the delayed resume and runs it now; expects an attached
     * view.
     */
    protected void cancelResume() {
        if (userScrolling) {
            lyricView.removeCallbacks(resumeRunnable);
            resumeRunnable.run();
        }
    }

    /**
     * Builds the vertical fade: with fadeStart 0.1 and fadeEnd 0.9 the stops are transparent at 0,
     * full color at 0.1 and 0.9, transparent at 1; with one edge set, the other end stays opaque.
     * Transparent is textPaint's color at zero alpha, so the hue is kept. Returns null when both
     * edges are off.
     */
    protected LinearGradient createFadeGradient(float startX, float startY, float endX, float endY, int normalColor) {
        if (fadeStart <= 0.0f && fadeEnd <= 0.0f) {
            return null;
        }
        int transparent = ColorUtils.setAlphaComponent(textPaint.getColor(), 0);
        float[] offsets;
        int[] colors;
        if (fadeStart > 0.0f && fadeEnd > 0.0f) {
            offsets = new float[]{0.0f, fadeStart, fadeEnd, 1.0f};
            colors = new int[]{transparent, normalColor, normalColor, transparent};
        } else if (fadeStart > 0.0f) {
            offsets = new float[]{0.0f, fadeStart, 1.0f};
            colors = new int[]{transparent, normalColor, normalColor};
        } else {
            offsets = new float[]{0.0f, fadeEnd, 1.0f};
            colors = new int[]{normalColor, normalColor, transparent};
        }
        return new LinearGradient(startX, startY, endX, endY, colors, offsets, Shader.TileMode.CLAMP);
    }

    /**
     * Returns the first ancestor whose class is exactly paramClass, so subclasses do not match;
     * stops at null or at a parent that reports itself as its own parent.
     */
    protected ViewGroup findParentOfClass(View view, Class paramClass) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent.getClass() == paramClass) {
                return (ViewGroup) parent;
            }
            ViewParent parent2 = parent.getParent();
            if (parent == parent2) {
                break;
            }
            parent = parent2;
        }
        return null;
    }

    /**
     * Flings from the current offset, or from the target of a running animation, bounded to
     * minScroll and maxScroll; zero velocity does nothing.
     */
    protected void flingScroll(int velocityY) {
        if (scroller != null) {
            if (velocityY != 0) {
                int startY;
                if (scroller.isFinished()) {
                    startY = (int) scrollOffset;
                } else {
                    scroller.abortAnimation();
                    startY = scroller.getFinalY();
                }
                scroller.fling(0, startY, 0, velocityY, 0, 0, (int) minScroll, (int) maxScroll);
                invalidateView();
            }
        }
    }

    protected long getCurrentLineTime() {
        int playLineIndex = lyricData.findLineIndex(playTime);
        float centerY = bounds.centerY() + lineSpacing;
        float accumulatedHeight = scrollOffset;
        int totalLines = lyricData.getLineCount();
        for (int i = 0; i < totalLines; i++) {
            LyricLine line = lyricData.getLyricLine(i);
            if (i == totalLines - 1) {
                return line.getBeginTime();
            }
            Paint highlightPaint = playLineIndex == i ? this.highlightPaint : this.textPaint;
            float nextAccumulatedHeight = accumulatedHeight + (lineSpacing + highlightPaint.getTextSize()) * line.getLineCount();
            if (centerY >= accumulatedHeight && centerY < nextAccumulatedHeight) {
                return line.getBeginTime();
            }
            accumulatedHeight = nextAccumulatedHeight;
        }
        return 0;
    }

    protected void invalidateView() {
        if (lyricView != null) {
            lyricView.postInvalidate();
        }
    }

    protected boolean isIndicatorHit(int x, int y) {
        if (indicatorDrawable == null) {
            return false;
        }
        Rect rect = indicatorDrawable.getBounds();
        // Accepts touches within 32 px of the drawable's bounds as positioned by the last draw.
        return x > (rect.left - 32) && x < (rect.right + 32) && y > (rect.top - 32) && y < (rect.bottom + 32);
    }

    /**
     * Enters user scrolling and cancels both the pending resume and the auto-scroll loop; needs an
     * attached view.
     */
    protected void pauseAutoScroll() {
        userScrolling = true;
        lyricView.removeCallbacks(resumeRunnable);
        lyricView.removeCallbacks(scrollRunnable);
    }

    /**
     * Animates to the absolute offsetY from the current offset, or from a running animation's
     * final position; the target is not clamped here.
     */
    protected void scrollTo(int offsetY) {
        if (scroller != null) {
            int start;
            if (scroller.isFinished()) {
                start = (int) scrollOffset;
            } else {
                start = scroller.getFinalY();
                scroller.abortAnimation();
            }
            scroller.startScroll(0, start, 0, offsetY - start);
            invalidateView();
        }
    }

    /**
     * Positive delta lowers the offset so text moves up: from 100 with delta 30 the target is 70,
     * clamped to the scroll range before animating from the current or pending position.
     */
    protected void smoothScrollBy(int delta) {
        if (scroller != null) {
            if (delta != 0) {
                int target = (int) (scroller.isFinished() ? scrollOffset : scroller.getFinalY());
                float finalTarget = MathUtil.clamp(target - delta, minScroll, maxScroll);
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                scroller.startScroll(0, (int) target, 0, (int) finalTarget - target);
                invalidateView();
            }
        }
    }

    /**
     * Returns true only if the line index, offset or height changed. Rows wrap to the bounds width
     * minus the time label; rows above the current line count at the normal size, the current
     * line's rows at the highlight size. With no lines or no width, offset and height become 0 and
     * the index -1.
     */
    protected boolean updateLayout(boolean preserveScroll) {
        float targetOffset;
        float totalHeight = 0.0f;
        int currentLineIndex = -1;
        LyricText model = lyricData;
        if (model.getLineCount() == 0 || bounds.width() <= 0) {
            targetOffset = 0.0f;
        } else {
            int timeWidth = getTimeLabelWidth();
            int availableWidth = bounds.width() - timeWidth;
            model.measure(highlightPaint, availableWidth, true);
            float highlightSize = highlightPaint.getTextSize();
            float normalSize = textPaint.getTextSize();
            currentLineIndex = model.findLineIndex(playTime);
            float accumulatedHeight = 0.0f;
            for (int i = 0; i < currentLineIndex; i++) {
                accumulatedHeight += model.getLyricLine(i).getLineCount() * (lineSpacing + normalSize);
            }
            float centerLineOffset;
            // In state 5 the current line's top sits two normal rows below the top; otherwise its
            // block is centered. Example: center 400, spacing 10, normal 30, highlight 40, three
            // single-row lines above: height above 120, anchor 400 - 20 = 380, offset 260, so the
            // line spans 380 to 420.
            if (model.getState() == 5) {
                centerLineOffset = 2.0f * (lineSpacing + normalSize);
            } else {
                centerLineOffset = bounds.centerY();
                if (currentLineIndex >= 0) {
                    LyricLine currentLine = model.getLyricLine(currentLineIndex);
                    int wrappedCount = currentLine.getLineCount();
                    if (wrappedCount > 0) {
                        centerLineOffset -= ((float) wrappedCount * highlightSize + (float) (wrappedCount - 1) * lineSpacing) / 2.0f;
                    }
                }
            }
            float calculatedOffset = -accumulatedHeight + centerLineOffset;
            for (int i = 0; i < model.getLineCount(); i++) {
                LyricLine line = model.getLyricLine(i);
                if (i == currentLineIndex) {
                    totalHeight += (lineSpacing + highlightSize) * line.getLineCount();
                } else {
                    totalHeight += (lineSpacing + normalSize) * line.getLineCount();
                }
            }
            // Keeps the relative position when sizes change: anchor 380, old offset 260, old
            // height 400 and new height 800 give 380 - 120 / 400 * 800 = 140.
            if (preserveScroll && scrollOffset != 0.0f && contentHeight > 0.0f && totalHeight > 0.0f) {
                calculatedOffset = centerLineOffset - ((centerLineOffset - scrollOffset) / contentHeight * totalHeight);
            }
            // State 5 content shorter than the bounds is pinned centered; taller state 5 content
            // runs from the anchor until its end leaves an anchor-sized gap at the bottom;
            // otherwise the column moves until its top or end reaches the center.
            if (model.getState() == 5 && totalHeight < ((float) bounds.height())) {
                minScroll = ((float) bounds.centerY()) - (totalHeight / 2.0f);
                maxScroll = minScroll;
            } else if (model.getState() == 5) {
                maxScroll = centerLineOffset;
                minScroll = Math.min(centerLineOffset, ((float) bounds.bottom) - centerLineOffset - totalHeight);
            } else {
                minScroll = (int) (((float) bounds.centerY()) - totalHeight);
                maxScroll = (float) bounds.centerY();
            }
            targetOffset = MathUtil.clamp(calculatedOffset, minScroll, maxScroll);
        }
        if (lastLineIndex == currentLineIndex && targetOffset == scrollOffset && totalHeight == contentHeight) {
            return false;
        }
        lastLineIndex = currentLineIndex;
        scrollOffset = targetOffset;
        contentHeight = totalHeight;
        return true;
    }

    @Override
    public void setHighlightColor(int color) {
        highlightPaint.setColor(color);
    }

    @Override
    public void setMaxLines(int maxLines) {
    }

    /**
     * Stops the auto-scroll loop before dropping the view so nothing keeps posting to it.
     */
    @Override
    public void detach(LyricView view) {
        if (autoScrollEnabled) {
            lyricView.removeCallbacks(scrollRunnable);
        }
        lyricView = null;
    }

    @Override
    public boolean handleTouch(LyricView view, MotionEvent event) {
        // Gestures count only with the indicator enabled and the view enabled; auto-scroll pauses
        // while a finger is down.
        if (indicatorEnabled && view.isEnabled()) {
            if (autoScrollEnabled) {
                lyricView.removeCallbacks(scrollRunnable);
            }
            if (!dragLayoutFound) {
                dragLayout = (DragDismissLayout) findParentOfClass(view, DragDismissLayout.class);
                dragLayoutFound = true;
            }
            int action = event.getAction();
            // On down, the dismiss layout is stopped from stealing the drag.
            if (action == MotionEvent.ACTION_DOWN) {
                if (dragLayout != null) {
                    dragLayout.setDisallowInterceptTouchEvent(true);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (dragLayout != null) {
                    dragLayout.setDisallowInterceptTouchEvent(false);
                }
                // Gives interception back to the direct parent, which onScroll may have blocked
                // for a vertical drag.
                lyricView.getParent().requestDisallowInterceptTouchEvent(false);
            }
            boolean handled = gestureDetector.onTouchEvent(event);
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                return handled;
            }
            // After a user scroll, auto-follow resumes three seconds after lift; otherwise at
            // once.
            if (userScrolling) {
                lyricView.postDelayed(resumeRunnable, 3000);
                return handled;
            }
            resumeRunnable.run();
            return handled;
        }
        // Without gesture handling, any user scroll ends now and auto-scroll restarts; the event
        // is not consumed.
        cancelResume();
        if (autoScrollEnabled) {
            lyricView.removeCallbacks(scrollRunnable);
            lyricView.post(scrollRunnable);
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (lyricData.getLineCount() == 0 || bounds.width() <= 0) {
            return;
        }
        // Outside state 5 the fade spans the bounds in content coordinates, hence minus
        // scrollOffset, because the canvas is translated below. Once set, the shader stays on
        // textPaint.
        if (lyricData.getState() != 5) {
            LinearGradient linearGradient = createFadeGradient(
                    (float) bounds.centerX(),
                    bounds.top - scrollOffset,
                    (float) bounds.centerX(),
                    (float) bounds.bottom - scrollOffset,
                    textPaint.getColor());
            if (linearGradient != null) {
                textPaint.setShader(linearGradient);
            }
        }
        // Re-measures every frame so wrapping follows current width, sizes and label width.
        lyricData.measure(highlightPaint, bounds.width() - getTimeLabelWidth(), true);
        int playLineIndex = lyricData.findLineIndex(playTime);
        canvas.save();
        canvas.translate(0.0f, scrollOffset);
        // Alignment 0 anchors text at the left edge, 2 at the right, anything else at the center,
        // matching the paint alignment chosen in setAlignment.
        float startX = alignment == 0
                ? bounds.left
                : alignment == 2
                ? bounds.right
                : bounds.centerX();
        float highlightHeight = 0.0f;
        for (int i = 0; i < lyricData.getLineCount(); i++) {
            Paint renderPaint = (playLineIndex == i) ? highlightPaint : textPaint;
            LyricLine line = lyricData.getLyricLine(i);
            List<String> wrappedLines = line.getWrappedLines();
            float textSize = renderPaint.getTextSize();
            for (int wrappedIndex = 0; wrappedIndex < line.getLineCount(); wrappedIndex++) {
                // highlightHeight is the row's top within the column; a row is drawn only if its
                // top in view coordinates lies from bounds.top minus the text size to
                // bounds.bottom minus it, e.g. -30 to 570 for bounds 0 to 600 and size 30.
                if (scrollOffset + highlightHeight >= bounds.top - textSize &&
                        scrollOffset + highlightHeight <= bounds.bottom - textSize) {
                    canvas.drawText(
                            wrappedLines.get(wrappedIndex),
                            startX,
                            DensityUtil.getBaseline(renderPaint, highlightHeight + textSize / 2.0f),
                            renderPaint
                    );
                }
                highlightHeight += lineSpacing + textSize;
            }
        }
        canvas.restore();
        // The overlay shows the time of the line under the center at the left, the play drawable
        // at the right edge, and a line between them with 24 px gaps.
        if (indicatorEnabled
                && userScrolling
                && lyricData.getState() != 5) {
            String timeText = TimeFormatter.formatTime(getCurrentLineTime());
            float timeWidth = timePaint.measureText(timeText);
            float timeStartX = bounds.left;
            timePaint.setAlpha(255);
            canvas.drawText(
                    timeText,
                    timeStartX,
                    DensityUtil.getBaseline(timePaint, bounds.centerY()),
                    timePaint
            );
            float rightBoundary = bounds.right;
            if (indicatorDrawable != null) {
                Rect indicatorBounds = indicatorDrawable.getBounds();
                indicatorBounds.offsetTo(
                        (int) (rightBoundary - (float) indicatorBounds.width()),
                        (int) (bounds.centerY() - (float) (indicatorBounds.height() / 2))
                );
                indicatorDrawable.setBounds(indicatorBounds);
                indicatorDrawable.draw(canvas);
                rightBoundary = indicatorBounds.left;
            }
            canvas.drawLine(
                    24.0f + (timeStartX + timeWidth),
                    bounds.centerY(),
                    rightBoundary - 24.0f,
                    bounds.centerY(),
                    timePaint
            );
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setPlayTime(long playTime) {
        if (this.playTime != playTime) {
            this.playTime = playTime;
            // Only in state 0 and outside user scrolling does a new time relayout; updateLayout
            // already stores the new offset, so an idle scroller gets a zero-length scroll, while
            // a running one continues from its final position to it.
            if (!userScrolling && lyricData.getState() == 0 && updateLayout(false)) {
                scrollTo((int) scrollOffset);
            }
        }
        // Time 0 in state 5 with auto-scroll restarts the drift from maxScroll, even if the time
        // was already 0.
        if (autoScrollEnabled && playTime == 0 && lyricData.getState() == 5) {
            lyricView.removeCallbacks(scrollRunnable);
            scrollOffset = maxScroll;
            lyricView.post(scrollRunnable);
        }
    }

    @Override
    public void setTextColor(int normalTextColor) {
        // In state 5 a color with alpha below 179 gains 51 alpha, e.g. 100 becomes 151, never
        // above 255.
        if (lyricData.getState() == 5) {
            int alpha = Color.alpha(normalTextColor);
            if (alpha < 179) {
                normalTextColor = ColorUtils.setAlphaComponent(normalTextColor, Math.min(51 + alpha, 255));
            }
        }
        textPaint.setColor(normalTextColor);
    }

    @Override
    public void setNormalTextSize(float normalTextSize) {
        textPaint.setTextSize(normalTextSize);
        // Relayouts preserving scroll so the visible position scales with the new size.
        updateLayout(true);
    }

    @Override
    public void setLineSpacing(float lineSpacing) {
        if (lineSpacing >= 0.0f) {
            this.lineSpacing = lineSpacing;
        } else {
            // Negative spacing falls back to textPaint's font spacing at its current size; no
            // relayout follows.
            this.lineSpacing = textPaint.getFontSpacing();
        }
    }

    @Override
    public LyricText getLyricData() {
        return lyricData;
    }

    @Override
    public void computeScroll() {
        // Needs attach to have created the scroller; copies the animated position into
        // scrollOffset while an animation runs.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            invalidateView();
        }
    }

    @Override
    public void setTimeTextSize(float timeTextSize) {
        timeLabelWidth = -1;
        timePaint.setTextSize(timeTextSize);
    }

    @Override
    public void setTimeTextColor(int timeTextColor) {
        timePaint.setColor(timeTextColor);
        if (indicatorDrawable != null) {
            DrawableCompat.setTint(indicatorDrawable, timeTextColor);
        }
    }

    @Override
    public void setTypeface(Typeface typeface) {
        highlightPaint.setTypeface(typeface);
        textPaint.setTypeface(typeface);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        updateLayout(true);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Stops any fling; the indicator counts as pressed only if touched during a user scroll.
        // Returning true lets the detector deliver the rest of the gesture.
        scroller.abortAnimation();
        if (userScrolling) {
            if (isIndicatorHit((int) event.getX(), (int) event.getY())) {
                indicatorPressed = true;
            } else {
                indicatorPressed = false;
            }
        } else {
            indicatorPressed = false;
        }
        scrollAccumulator = 0.0f;
        firstScroll = true;
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        pauseAutoScroll();
        flingScroll((int) velocityY);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        // The first move decides direction: a mostly vertical one stops the parent from
        // intercepting.
        if (firstScroll) {
            firstScroll = false;
            if (Math.abs(distanceX) < Math.abs(distanceY)) {
                lyricView.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // Before user scrolling, moves below the slop are summed; the first larger move scrolls by
        // that sum, not its own distance. With slop 24 and moves 5, 5, 30 the column scrolls by
        // 10.
        if (!userScrolling) {
            if (touchSlop == 0.0f) {
                touchSlop = ViewConfiguration.get(lyricView.getContext()).getScaledTouchSlop();
            }
            if (Math.abs(distanceY) < touchSlop) {
                scrollAccumulator += distanceY;
                return true;
            }
            distanceY = scrollAccumulator;
            scrollAccumulator = 0.0f;
        }
        pauseAutoScroll();
        smoothScrollBy((int) distanceY);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // An indicator tap seeks playback to the line under the center and ends user scrolling at
        // once; other taps become a click on the view.
        if (indicatorPressed) {
            int seekPosition = (int) getCurrentLineTime();
            playTime = seekPosition;
            lyricView.removeCallbacks(resumeRunnable);
            userScrolling = false;
            invalidateView();
            AudioController.getInstance().seekTo(seekPosition, true);
        } else if (lyricView != null) {
            lyricView.performClick();
        }
        return true;
    }

    @Override
    public void setIndicatorEnabled(boolean indicatorEnabled) {
        this.indicatorEnabled = indicatorEnabled;
    }

    @Override
    public void setFadingEdges(float fadeStart, float fadeEnd) {
        this.fadeStart = fadeStart;
        this.fadeEnd = fadeEnd;
    }

    @Override
    public void setAutoScroll(boolean autoScroll) {
        autoScrollEnabled = autoScroll;
        if (lyricView != null) {
            lyricView.removeCallbacks(scrollRunnable);
            if (autoScrollEnabled) {
                lyricView.post(scrollRunnable);
            }
        }
    }

    @Override
    public void setAlignment(int alignment) {
        this.alignment = alignment;
        Paint.Align align = alignment == 0
                ? Paint.Align.LEFT
                : alignment == 2
                ? Paint.Align.RIGHT
                : Paint.Align.CENTER;
        textPaint.setTextAlign(align);
        highlightPaint.setTextAlign(align);
        // Label width depends on alignment, so the cache is cleared.
        timeLabelWidth = -1;
    }

    @Override
    public void setHighlightTextSize(float highlightTextSize) {
        highlightPaint.setTextSize(highlightTextSize);
        updateLayout(true);
    }

    @Override
    public void attach(LyricView view) {
        lyricView = view;
        if (scroller == null) {
            scroller = new OverScroller(view.getContext());
        }
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(view.getContext(), this);
        }
        if (indicatorDrawable == null) {
            indicatorDrawable = DrawableLoader.getDrawable(view.getContext(), R.drawable.vector_lyric_play);
            int size = DensityUtil.dp2px(view.getContext(), 24.0f);
            indicatorDrawable.setBounds(0, 0, size, size);
            DrawableCompat.setTint(indicatorDrawable, timePaint.getColor());
        }
        if (autoScrollEnabled) {
            lyricView.removeCallbacks(scrollRunnable);
            lyricView.post(scrollRunnable);
        }
    }
}
