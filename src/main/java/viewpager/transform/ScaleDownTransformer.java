package viewpager.transform;

import android.view.View;

/**
 * Shrinks pages around their center as they move away from 0 and shifts them toward the middle.
 * Alpha is reset to 1 on every call.
 */
public class ScaleDownTransformer extends BaseTransformer {
    @Override
    public void transformPage(View view, float position) {
        if (position >= -1 || position <= 1) {
            float height = view.getHeight();
            float width = view.getWidth();
            // Position 0.1 gives scale 0.9, and beyond 0.15 the scale stays at 0.85. For a
            // 1000x1000 page at 0.85, both margins are 75, so the shift is 37.5 for negative
            // positions and -37.5 otherwise.
            float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
            float vertMargin = height * (1 - scaleFactor) / 2;
            float horzMargin = width * (1 - scaleFactor) / 2;

            view.setPivotY(height * 0.5f);
            view.setPivotX(width * 0.5f);

            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setAlpha(1);
        }
    }
}
