/*
 * Drives the show and hide animations of a video overlay: the overlay as a whole fades in or out
 * while its left, top, right and bottom views each run their own slide animation. Each Animation
 * is loaded from resources on first use and kept in a field, so later calls reuse the same
 * objects. Only the bottom hide animation reports back to this listener, and its end is what marks
 * the controls invisible. When the overlay's controller is active, showing does nothing, and
 * hiding skips the animations and marks the controls invisible at once.
 */
package app.video.overlay;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ezmusicplayer.demo.R;
import com.prisario.video.mode.video.view.VideoOverlayView;

public class OverlayAnimator implements Animation.AnimationListener {
    private VideoOverlayView overlayView;
    private Animation leftShowAnimation;
    private Animation topShowAnimation;
    private Animation rightShowAnimation;
    private Animation bottomShowAnimation;
    private Animation leftHideAnimation;
    private Animation topHideAnimation;
    private Animation rightHideAnimation;
    private Animation bottomHideAnimation;
    private Animation alphaInAnimation;
    private Animation alphaOutAnimation;

    public OverlayAnimator(VideoOverlayView overlayView) {
        this.overlayView = overlayView;
    }

    /**
     * Stops only the four slide-out animations. The null checks cover the case where hideAnimated
     * has never run and nothing is loaded yet; the show and fade animations are left alone.
     */
    public void cancelAnimations() {
        if (leftHideAnimation != null) {
            leftHideAnimation.cancel();
        }
        if (topHideAnimation != null) {
            topHideAnimation.cancel();
        }
        if (rightHideAnimation != null) {
            rightHideAnimation.cancel();
        }
        if (bottomHideAnimation != null) {
            bottomHideAnimation.cancel();
        }
    }

    /**
     * Detaches whatever animation each edge view currently holds, whether it is a show or a hide.
     * The fade set on the overlay view itself is not cleared here.
     */
    public void clearAnimations() {
        overlayView.getLeftView().clearAnimation();
        overlayView.getTopView().clearAnimation();
        overlayView.getRightView().clearAnimation();
        overlayView.getBottomView().clearAnimation();
    }

    public void showAnimated() {
        // While the controller is active no show animation starts at all, not even the fade.
        if (overlayView.isControllerActive()) {
            return;
        }
        // Loaded lazily on first call; every later call starts this same cached instance again.
        if (alphaInAnimation == null) {
            alphaInAnimation = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_alpha_in);
        }
        overlayView.startAnimation(alphaInAnimation);
        if (leftShowAnimation == null) {
            leftShowAnimation = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_left_show);
        }
        overlayView.getLeftView().startAnimation(leftShowAnimation);
        if (topShowAnimation == null) {
            topShowAnimation = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_top_show);
        }
        overlayView.getTopView().startAnimation(topShowAnimation);
        if (rightShowAnimation == null) {
            rightShowAnimation = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_right_show);
        }
        overlayView.getRightView().startAnimation(rightShowAnimation);
        if (bottomShowAnimation == null) {
            bottomShowAnimation = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_bottom_show);
        }
        overlayView.getBottomView().startAnimation(bottomShowAnimation);
    }

    public void hideAnimated() {
        if (overlayView.isControllerActive()) {
            // The argument is ignored by onAnimationEnd, so passing null hides the controls
            // immediately without any animation.
            onAnimationEnd(null);
            return;
        }

        if (alphaOutAnimation == null) {
            alphaOutAnimation = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_alpha_out);
        }
        overlayView.startAnimation(alphaOutAnimation);
        if (leftHideAnimation == null) {
            leftHideAnimation = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_left_hide);
        }
        overlayView.getLeftView().startAnimation(leftHideAnimation);
        if (topHideAnimation == null) {
            topHideAnimation = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_top_hide);
        }
        overlayView.getTopView().startAnimation(topHideAnimation);
        if (rightHideAnimation == null) {
            rightHideAnimation = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_right_hide);
        }
        overlayView.getRightView().startAnimation(rightHideAnimation);
        if (bottomHideAnimation == null) {
            bottomHideAnimation = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_bottom_hide);
            // The listener is attached once, when the animation is first loaded, and stays on the
            // cached instance for later calls. Because only this animation has it, the visibility
            // change waits for the bottom slide, not for the fade or the other edges.
            bottomHideAnimation.setAnimationListener(this);
        }
        overlayView.getBottomView().startAnimation(bottomHideAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Reached either when the bottom slide-out ends or directly from hideAnimated.
        overlayView.setControlsVisible(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
