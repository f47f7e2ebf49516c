package com.prisario.libfloatingbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A round floating action button (56 dp, raised): an ImageButton on an oval in the normal colour,
 * the pressed colour while pressed, with a ripple in the ripple colour. Attached to a list, it
 * slides out below its parent while the list scrolls down and comes back when it scrolls up.
 */
public class FloatingActionButton extends ImageButton {

    /**
     * Length in milliseconds of the slide out and back.
     */
    private static final int ANIMATION_DURATION = 200;

    private int colorNormal;
    private int colorPressed;
    private int colorRipple = 0x33ffffff;
    private boolean visible = true;

    private RecyclerView attachedView;
    private ScrollDetector scrollDetector;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Takes the theme's colorAccent. The fallback applies when the theme does not define it.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        colorNormal = a.getColor(0, 0xff2196f3);
        a.recycle();
        // Pressed starts equal to normal, so until setColorPressed is called a press shows only
        // the ripple.
        colorPressed = colorNormal;
        setScaleType(ScaleType.CENTER);
        // 6 dp in pixels; at density 2 that is 12 px.
        setElevation(6 * getResources().getDisplayMetrics().density);
        updateBackground();
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateBackground();
    }

    public void setColorRipple(int color) {
        colorRipple = color;
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable content = new StateListDrawable();
        // A StateListDrawable uses the first state that matches. The pressed state must be added
        // before the empty state set, which matches everything, or the pressed oval never shows.
        content.addState(new int[]{android.R.attr.state_pressed}, createOval(colorPressed));
        content.addState(new int[0], createOval(colorNormal));
        // With no mask the ripple is clipped to the content, which is the oval.
        setBackground(new RippleDrawable(ColorStateList.valueOf(colorRipple), content, null));
    }

    private static GradientDrawable createOval(int color) {
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(color);
        return oval;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always 56 dp square, whatever the parent offers; at density 3 that is 168 px.
        int size = Math.round(56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }

    /** Slides the button back into place. */
    public void show(boolean animate) {
        toggle(true, animate);
    }

    /** Slides the button out below its parent's bottom edge. */
    public void hide(boolean animate) {
        toggle(false, animate);
    }

    private void toggle(boolean show, boolean animate) {
        // A call for the state already in place does nothing, so a stream of scroll events does
        // not restart the animation.
        if (visible == show) {
            return;
        }
        visible = show;
        float translation = 0;
        if (!show) {
            int margin = 0;
            if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                margin = ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
            }
            // Height plus bottom margin moves the button fully past the edge; 168 px high with a
            // 48 px margin gives 216 px.
            translation = getHeight() + margin;
        }
        // Cancels a running slide so that a reversal starts from the current position and is not
        // overridden.
        animate().cancel();
        if (animate) {
            animate().setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(ANIMATION_DURATION).translationY(translation);
        } else {
            setTranslationY(translation);
        }
    }

    /**
     * Follows the scrolling of a list: hides on scrolling down, shows on scrolling up. Scroll
     * events also go on to listener, if given. A list attached before is let go first.
     */
    public void attachToRecyclerView(RecyclerView recyclerView, RecyclerView.OnScrollListener listener) {
        // Lets go of an earlier list so that only one list drives the button.
        detachFromRecyclerView();
        attachedView = recyclerView;
        scrollDetector = new ScrollDetector(listener);
        // The threshold is given in pixels: 4 dp, which is 8 px at density 2.
        scrollDetector.setThreshold(Math.round(4 * getResources().getDisplayMetrics().density));
        recyclerView.addOnScrollListener(scrollDetector);
    }

    /** Stops following the list attached last, if any. */
    public void detachFromRecyclerView() {
        if (attachedView != null) {
            // Removes only this button's own detector; other listeners on the list stay.
            attachedView.removeOnScrollListener(scrollDetector);
        }
        attachedView = null;
        scrollDetector = null;
    }

    private class ScrollDetector extends ScrollDirectionListener {
        private final RecyclerView.OnScrollListener listener;

        ScrollDetector(RecyclerView.OnScrollListener listener) {
            this.listener = listener;
        }

        @Override
        void onScrollUp() {
            show(true);
        }

        @Override
        void onScrollDown() {
            hide(true);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The base class sees each event before the caller's listener does.
            super.onScrolled(recyclerView, dx, dy);
            if (listener != null) {
                listener.onScrolled(recyclerView, dx, dy);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (listener != null) {
                listener.onScrollStateChanged(recyclerView, newState);
            }
        }
    }
}
