package viewpager.transform;

import android.view.View;

/**
 * Pages right of 0 keep full scale and slide by width times position. Pages on the left scale to
 * |1 + position| (0.25 at -0.75), passed through clampMin with 0.5, and shift right by a quarter
 * of width times |position|.
 */
public class ZoomOutSlideTransformer extends BaseTransformer {
    @Override
    protected void transformPage(View view, float position) {
        float height = view.getHeight();
        float width = view.getWidth();
        float scale = clampMin(position > 0 ? 1 : Math.abs(1 + position), 0.5f);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(width * 0.5f);
        view.setPivotY(height * 0.5f);
        view.setTranslationX(position > 0 ? width * position : -width * position * 0.25f);
    }
}
