/*
 * Leaves pages at position 0 or below unscaled and untranslated. Pages between 0 and 1 fade out,
 * shrink toward 0.75 around their vertical center, and shift left by width times position. Paging
 * is enabled.
 */
package viewpager.transform;

import android.view.View;

public class FadeOutTransformer extends BaseTransformer {
    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected void transformPage(View view, float position) {
        if (position <= 0f) {
            view.setTranslationX(0);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else if (position <= 1f) {
            // Position 0.5 gives scale 0.875 and alpha 0.5.
            float scaleFactor = 0.75f + (1 - Math.abs(position)) * 0.25f;
            view.setAlpha(1 - position);
            view.setPivotY(view.getHeight() * 0.5f);
            view.setTranslationX(view.getWidth() * -position);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }
}
