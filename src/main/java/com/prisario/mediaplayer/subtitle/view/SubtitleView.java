package com.prisario.mediaplayer.subtitle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

import settings.SettingsManager;

/**
 * Shows the subtitle lines of the playing video, centred, in the set colour and size, with a dark
 * outline when the subtitle border setting is on. The host reports the play position and whether
 * the video plays; while it plays the view counts the time on itself between reports, so a line
 * changes at its own time and not only at the next report. The item's subtitle offset (in ms)
 * delays the lines by that much.
 */
public class SubtitleView extends View {

    /**
     * One paint draws both the outline pass and the fill pass, so onDraw sets its style and colour
     * each time.
     */
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int textColor = Color.WHITE;

    private MediaItem mediaItem;
    private Subtitle subtitle;
    private CharSequence text = "";
    private StaticLayout layout;

    private boolean playing;
    /** Play position at the last report, in ms, and the uptime of that report. */
    private long position;
    private long positionUptime;

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default size is 18 sp until setTextSize is called.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
    }

    /**
     * The subtitle of item to show from now on; null shows none.
     */
    public void setSubtitle(MediaItem item, Subtitle subtitle) {
        this.mediaItem = item;
        this.subtitle = subtitle;
        update();
    }

    /** The play position, in ms. */
    public void setCurrentTime(int time) {
        // Each report resets the base that currentPosition counts forward from.
        position = time;
        positionUptime = SystemClock.uptimeMillis();
        update();
    }

    public void setPlaying(boolean playing) {
        if (this.playing == playing) {
            return;
        }
        // Taken with the old playing flag, so a pause keeps the time counted so far and a resume
        // counts from now.
        position = currentPosition();
        positionUptime = SystemClock.uptimeMillis();
        this.playing = playing;
        update();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    /** Text size in the given unit (a TypedValue.COMPLEX_UNIT_* constant). */
    public void setTextSize(int unit, float size) {
        paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        // Line breaks depend on the text size, so the cached layout is dropped.
        layout = null;
        requestLayout();
        invalidate();
    }

    private long currentPosition() {
        // A report of 10000 ms followed by 250 ms of uptime while playing gives 10250 ms.
        return playing ? position + SystemClock.uptimeMillis() - positionUptime : position;
    }

    /**
     * Shows the lines due now and, while playing, schedules the next change.
     */
    private void update() {
        // Only one update stays pending; each call replaces the last.
        removeCallbacks(updater);
        CharSequence newText = "";
        if (subtitle != null) {
            // Offset 500 ms at position 2000 ms shows the lines due at 1500 ms. Cue times are in
            // µs, hence the factor 1000.
            int offset = mediaItem != null ? mediaItem.getSubtitleOffset() : 0;
            long timeUs = (currentPosition() - offset) * 1000L;
            newText = joinCues(subtitle.getCues(timeUs));
            // While paused nothing is scheduled; the lines change only with the next report.
            if (playing) {
                int next = subtitle.getNextEventTimeIndex(timeUs);
                // INDEX_UNSET means no later event, so nothing is scheduled.
                if (next != C.INDEX_UNSET && next < subtitle.getEventTimeCount()) {
                    long delay = (subtitle.getEventTime(next) - timeUs) / 1000L;
                    // Rounding to ms can land a little early; the next update then schedules
                    // again. A negative delay runs at once.
                    postDelayed(updater, Math.max(delay, 0));
                }
            }
        }
        // The view is measured and redrawn only when the text changes.
        if (!TextUtils.equals(text, newText)) {
            text = newText;
            layout = null;
            requestLayout();
            invalidate();
        }
    }

    private static CharSequence joinCues(List<Cue> cues) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (Cue cue : cues) {
            // Empty cues are skipped so they add no blank lines.
            if (TextUtils.isEmpty(cue.text)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(cue.text);
        }
        return sb;
    }

    @SuppressWarnings("deprecation")
    private StaticLayout getTextLayout(int width) {
        // Rebuilt when the width changes or after the text or size changed.
        if (layout == null || layout.getWidth() != width) {
            layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        }
        return layout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Padding wider than the view gives width 0, not a negative width.
        int textWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        // With no text only the padding is measured.
        int textHeight = text.length() == 0 ? 0 : getTextLayout(textWidth).getHeight();
        int height = textHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text.length() == 0) {
            return;
        }
        int textWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (textWidth <= 0) {
            return;
        }
        StaticLayout textLayout = getTextLayout(textWidth);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // The black stroke is drawn first and the fill over it, so only the outer part of the
        // outline shows. Width is an eighth of the text size: 48 px text gives a 6 px stroke.
        if (SettingsManager.getInstance().isSubtitleBorder()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(paint.getTextSize() / 8f);
            paint.setColor(Color.BLACK);
            textLayout.draw(canvas);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        textLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the posted update from running after detach.
        removeCallbacks(updater);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Shows the lines due now and restarts the schedule dropped at detach.
        update();
    }
}
