package viewpager.transform;

import android.view.View;

/**
 * Turns pages about the vertical axis by 90 times position degrees. The pivot is the right edge
 * for negative positions and the left edge otherwise. Paging is enabled.
 */
public class RotateYInvertTransformer extends BaseTransformer {
    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected void transformPage(View view, float position) {
        view.setPivotX(position < 0 ? view.getWidth() : 0);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
    }
}
