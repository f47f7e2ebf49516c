package viewpager.transform;

import android.view.View;

/**
 * Enlarges pages around their center by 1 + |position| and fades them as they grow: position -0.5
 * gives scale 1.5 and alpha 0.5. Pages beyond ±1 are transparent.
 */
public class ZoomOutTransformer extends BaseTransformer {
    @Override
    protected void transformPage(View view, float position) {
        final float lSC = Math.abs(position) + 1;
        view.setScaleX(lSC);
        view.setScaleY(lSC);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setAlpha((position < -1 || position > 1) ? 0 : 1f - (lSC - 1));
        // Only a page at exactly -1 is also shifted left by a full width.
        if (position == -1) {
            view.setTranslationX(view.getWidth() * -1);
        }
    }
}
