package viewpager.transform;

import android.view.View;

/**
 * Turns pages about the vertical axis by 90 times position degrees, so position 0.5 gives 45
 * degrees. The pivot is the right edge for negative positions and the left edge otherwise.
 */
public class RotateYTransformer extends BaseTransformer {
    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected void transformPage(View page, float position) {
        float rotation = 90f * position;
        page.setPivotX(position < 0 ? page.getWidth() : 0);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(rotation);
    }
}
