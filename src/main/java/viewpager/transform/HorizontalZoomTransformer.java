package viewpager.transform;

import android.view.View;

/**
 * Scales pages horizontally only: at -0.25 or 0.25 the scale is 0.75, pivoting on the left or
 * right edge respectively.
 */
public class HorizontalZoomTransformer extends BaseTransformer {
    @Override
    protected void transformPage(View view, float position) {
        view.setPivotX(position < 0 ? 0 : view.getWidth());
        view.setScaleX(position < 0 ? position + 1 : 1 - position);
    }
}
