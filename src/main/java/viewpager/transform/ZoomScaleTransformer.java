package viewpager.transform;

import android.view.View;

/**
 * Shrinks pages to 1 - |position| (0.6 at ±0.4), pivoting on the vertical center of the left edge
 * for negative positions and of the right edge otherwise.
 */
public class ZoomScaleTransformer extends BaseTransformer {
    @Override
    protected void transformPage(View view, float position) {
        view.setPivotX(position < 0 ? 0 : view.getWidth());
        view.setPivotY(view.getHeight() / 2f);
        float scale = position < 0 ? position + 1f : 1f - position;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
