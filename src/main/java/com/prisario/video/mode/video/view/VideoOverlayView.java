package com.prisario.video.mode.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The player's control overlay: a full-size layer holding four edge groups (left, top, right and
 * bottom) into which the controls are placed; OverlayAnimator slides them in and out.
 */
public class VideoOverlayView extends FrameLayout {

    private final FrameLayout leftView;
    private final FrameLayout topView;
    private final FrameLayout rightView;
    private final FrameLayout bottomView;

    public VideoOverlayView(Context context) {
        this(context, null);
    }

    public VideoOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The edges are added here, before any children from the layout file, so those children
        // are drawn above them. They are added left, top, right, bottom, so bottom is drawn over
        // the others where they meet in the corners. START and END follow the layout direction.
        leftView = addEdge(context, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START);
        topView = addEdge(context, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
        rightView = addEdge(context, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END);
        bottomView = addEdge(context, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    private FrameLayout addEdge(Context context, int width, int height, int gravity) {
        FrameLayout edge = new FrameLayout(context);
        addView(edge, new LayoutParams(width, height, gravity));
        return edge;
    }

    public View getLeftView() {
        return leftView;
    }

    public View getTopView() {
        return topView;
    }

    public View getRightView() {
        return rightView;
    }

    public View getBottomView() {
        return bottomView;
    }

    /**
     * True while the overlay is not on screen (hidden itself or inside a hidden parent); its
     * show and hide then take effect at once, without animations.
     */
    public boolean isControllerActive() {
        return !isShown();
    }

    public void setControlsVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden overlay takes no room in its parent's layout.
        setVisibility(visible ? VISIBLE : GONE);
    }
}
