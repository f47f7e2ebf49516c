package helper;

import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * A short press feedback for buttons: the view shrinks a little and springs back.
 */
public final class ClickAnimation {

    private static final ClickAnimation INSTANCE = new ClickAnimation();
    private static final float PRESSED_SCALE = 0.85f;
    private static final long SHRINK_MILLIS = 80;
    private static final long RELEASE_MILLIS = 220;

    private ClickAnimation() {
    }

    public static ClickAnimation getInstance() {
        return INSTANCE;
    }

    /** Plays the animation on the view; a running one on the same view is replaced. */
    public void play(final View view) {
        // A cancelled shrink does not run its end action, so a quick second tap does not queue a
        // stale release.
        view.animate().cancel();
        // The animator is shared per view; null sets linear timing, otherwise the overshoot from
        // the last release would carry over.
        view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(SHRINK_MILLIS)
                .setInterpolator(null)
                .withEndAction(() -> view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(RELEASE_MILLIS)
                        .setInterpolator(new OvershootInterpolator()).start())
                .start();
    }
}
