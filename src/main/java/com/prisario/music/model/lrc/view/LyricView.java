package com.prisario.music.model.lrc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.lyric.LyricText;
import app.lyric.render.LyricGestureListener;
import app.lyric.render.LyricRenderer;
import app.lyric.render.ScrollLyricRenderer;
import app.lyric.render.StaticLyricRenderer;
import lyric.LyricStateController;
import util.DensityUtil;

/**
 * Shows the lyrics of one song. Drawing, scrolling and dragging are left to a LyricRenderer: a
 * ScrollLyricRenderer that keeps the playing line centred, or a StaticLyricRenderer showing the
 * playing line and the next ones when the layout sets android:maxLines. The view keeps the style
 * (colours, size, alignment, typeface) and hands it to each new renderer, since a renderer is
 * made per lyric text.
 *
 * The play time given to setCurrentTime is shifted by the song's lyric offset in ms; a positive
 * offset shows the lines earlier. A tap that the renderer does not take becomes a click, and a
 * horizontal fling is passed to a LyricGestureListener click listener as a swipe.
 */
public class LyricView extends View {
    /**
     * Rows for a static renderer; 0 means a scrolling one.
     */
    private final int maxLines;
    private LyricText lyric;
    private LyricStateController stateController;
    private LyricRenderer renderer;
    private boolean rendererAttached;
    private long currentTime;
    private int timeOffset;
    private int highlightColor = 0xFFFFFFFF;
    private int normalColor = 0x99FFFFFF;
    private int textSizeSp = 16;
    private int alignment = 1;
    private Typeface typeface = Typeface.DEFAULT;
    private boolean touchable;
    private boolean autoScroll;
    private OnClickListener clickListener;
    private final GestureDetector gestureDetector;
    /**
     * Whether the renderer took the current gesture, so the view does not click a second time.
     */
    private boolean rendererTouch;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLines}, defStyleAttr, 0);
        // A negative maxLines counts as 0, giving a scrolling renderer.
        maxLines = Math.max(0, a.getInt(0, 0));
        a.recycle();
        // The threshold is four times the system minimum, so a slow vertical drag that drifts
        // sideways does not count as a swipe.
        final int minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 4;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down is what lets the detector go on to report taps and flings.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!rendererTouch) {
                    performClick();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a clearly sideways fling counts as a swipe.
                if (Math.abs(velocityX) > minFling && Math.abs(velocityX) > Math.abs(velocityY) * 2
                        && clickListener instanceof LyricGestureListener) {
                    ((LyricGestureListener) clickListener).performSwipe(LyricView.this);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the given lyrics, or nothing for null. A new renderer is made and given the current
     * style, size and play time.
     */
    public void setLyric(LyricText lyricText) {
        // The old renderer stops scrolling and lets go of this view before it is replaced.
        // rendererAttached is then cleared, so a later attach applies to the new renderer.
        if (renderer != null && rendererAttached) {
            renderer.setAutoScroll(false);
            renderer.detach(this);
        }
        rendererAttached = false;
        lyric = lyricText;
        renderer = null;
        if (lyricText != null) {
            renderer = maxLines > 0 ? new StaticLyricRenderer(lyricText) : new ScrollLyricRenderer(lyricText);
            renderer.setMaxLines(maxLines);
            // Static rows are set closer together, and only the scrolling renderer fades its
            // edges.
            renderer.setLineSpacing(DensityUtil.dp2px(getContext(), maxLines > 0 ? 6 : 14));
            renderer.setFadingEdges(maxLines > 0 ? 0 : 0.15f, maxLines > 0 ? 0 : 0.85f);
            renderer.setTimeTextSize(DensityUtil.sp2px(getContext(), 12));
            applyColors();
            renderer.setAlignment(alignment);
            renderer.setTypeface(typeface);
            renderer.setIndicatorEnabled(touchable);
            // Outside a window the renderer is attached later, in onAttachedToWindow.
            if (isAttachedToWindow()) {
                attachRenderer();
            }
            // Sizes are set after alignment, typeface and indicator, since the time label and the
            // wrap depend on them.
            applyTextSize();
            // Before the first layout the width is 0, and onSizeChanged sets the bounds instead.
            if (getWidth() > 0) {
                renderer.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            }
            // For example, at time 10000 with offset 500, the renderer shows the lines due at
            // 10500.
            renderer.setPlayTime(currentTime + timeOffset);
        }
        invalidate();
    }

    public LyricText getLyric() {
        return lyric;
    }

    /**
     * Loads songs' lyrics into this view; see LyricBinder.
     */
    public LyricStateController getStateController() {
        if (stateController == null) {
            stateController = new LyricStateController(this);
        }
        return stateController;
    }

    /**
     * Whether there are lyrics to show: timed lines (state 0) or plain text (state 5).
     */
    public boolean hasLyric() {
        // A lyric in either state still counts as none when it has no lines.
        return lyric != null && (lyric.getState() == 0 || lyric.getState() == 5) && lyric.getLineCount() > 0;
    }

    /**
     * The playing position in ms.
     */
    public void setCurrentTime(long time) {
        currentTime = time;
        if (renderer != null) {
            renderer.setPlayTime(currentTime + timeOffset);
        }
    }

    /**
     * The song's lyric offset in ms.
     */
    public void setTimeOffset(int offset) {
        // An unchanged offset does not push the time again.
        if (timeOffset != offset) {
            timeOffset = offset;
            setCurrentTime(currentTime);
        }
    }

    /**
     * The colour of the playing line.
     */
    public void setCurrentTextColor(int color) {
        highlightColor = color;
        applyColors();
    }

    /**
     * The colour of the other lines and of the time label.
     */
    public void setNormalTextColor(int color) {
        normalColor = color;
        applyColors();
    }

    /**
     * The text size in sp; the playing line is drawn 2 sp larger.
     */
    public void setTextSize(int sp) {
        textSizeSp = sp;
        applyTextSize();
    }

    /**
     * 0 left, 1 centre, 2 right.
     */
    public void setTextAlign(int align) {
        alignment = align;
        if (renderer != null) {
            renderer.setAlignment(align);
            // The time label width and the wrap depend on the alignment.
            applyTextSize();
        }
    }

    /**
     * A Typeface style: 0 normal, 1 bold, 2 italic, 3 bold italic.
     */
    public void setTextTypeface(int style) {
        typeface = Typeface.defaultFromStyle(style);
        if (renderer != null) {
            renderer.setTypeface(typeface);
            applyTextSize();
        }
    }

    /**
     * Whether the lines can be dragged, showing the time label and the play button that seeks to
     * the centred line.
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        if (renderer != null) {
            renderer.setIndicatorEnabled(touchable);
            applyTextSize();
        }
    }

    /**
     * Whether untimed lyrics drift upwards by themselves. It runs only while the view is in a
     * window.
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        if (renderer != null && rendererAttached) {
            renderer.setAutoScroll(autoScroll);
        }
    }

    private void applyColors() {
        if (renderer != null) {
            renderer.setHighlightColor(highlightColor);
            renderer.setTextColor(normalColor);
            renderer.setTimeTextColor(normalColor);
            invalidate();
        }
    }

    private void applyTextSize() {
        if (renderer != null) {
            renderer.setNormalTextSize(DensityUtil.sp2px(getContext(), textSizeSp));
            // For example, at 16 sp the other lines are drawn at 16 sp and the playing line at 18
            // sp.
            renderer.setHighlightTextSize(DensityUtil.sp2px(getContext(), textSizeSp + 2));
            invalidate();
        }
    }

    private void attachRenderer() {
        renderer.attach(this);
        rendererAttached = true;
        // Auto-scroll is set only after attach, and it runs only while attached.
        renderer.setAutoScroll(autoScroll);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is kept so onFling can check for a LyricGestureListener. Calling super also
        // makes the view clickable.
        clickListener = listener;
        super.setOnClickListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (renderer != null && !rendererAttached) {
            attachRenderer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (renderer != null && rendererAttached) {
            // Auto-scroll stops before detach, and the flag is cleared so that re-entering a
            // window attaches again.
            renderer.setAutoScroll(false);
            renderer.detach(this);
            rendererAttached = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (renderer != null) {
            renderer.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer != null && renderer.isReady()) {
            renderer.draw(canvas);
        }
    }

    @Override
    public void computeScroll() {
        if (renderer != null && rendererAttached) {
            renderer.computeScroll();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            rendererTouch = false;
        }
        // The renderer sees every event, even when the view is not clickable.
        if (renderer != null && rendererAttached && renderer.handleTouch(this, event)) {
            rendererTouch = true;
        }
        // Without a click listener the touch is left to the parents, unless the renderer took it.
        if (!isClickable() || !isEnabled()) {
            return rendererTouch;
        }
        // The detector still sees events the renderer took; onSingleTapUp checks rendererTouch to
        // avoid a second click.
        boolean handled = gestureDetector.onTouchEvent(event);
        return handled || rendererTouch;
    }
}
