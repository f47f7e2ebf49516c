package viewpager.transform;

import android.view.View;

/**
 * Base of the play-page transition effects. The pager's page transformer hands each page here
 * with its position (0 centred, -1 one page left, 1 one page right); the page is reset, shown or
 * hidden, then moved by the effect.
 */
public abstract class BaseTransformer {

    protected abstract void transformPage(View view, float position);

    /**
     * When false, the page is held in place against the pager's own slide, so the effect alone
     * moves it.
     */
    protected boolean isPagingEnabled() {
        return false;
    }

    /**
     * Pages a whole page or more away from the centre are hidden.
     */
    protected void updateVisibility(View view, float offset) {
        view.setAlpha(offset <= -1f || offset >= 1f ? 0f : 1f);
    }

    public void resetView(View view) {
        view.setRotation(0f);
        view.setRotationX(0f);
        view.setRotationY(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setPivotX(0f);
        view.setPivotY(0f);
        view.setTranslationY(0f);
        view.setAlpha(1f);
    }

    protected static float clampMin(float value, float min) {
        return Math.max(value, min);
    }

    public void transform(View view, float position) {
        resetView(view);
        view.setTranslationX(isPagingEnabled() ? 0f : -view.getWidth() * position);
        updateVisibility(view, position);
        transformPage(view, position);
    }
}
