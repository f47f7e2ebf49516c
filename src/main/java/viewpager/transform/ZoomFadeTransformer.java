package viewpager.transform;

import android.view.View;

/**
 * Scales pages around their center by position + 1 on the left and |1 - position| otherwise, so
 * position 0.5 gives 0.5. Pages outside -1..1 get alpha 0.
 */
public class ZoomFadeTransformer extends BaseTransformer {
    @Override
    protected void transformPage(View view, float position) {
        float scale = position < 0 ? position + 1f : Math.abs(1f - position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 2f);
        view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
    }
}
