package viewpager.transform;

import android.view.View;

/**
 * Flips pages about the horizontal axis by position times -180 degrees around the page center.
 * Once the rotation passes 90 degrees either way, the page becomes transparent: position 0.6 gives
 * -108 degrees and alpha 0.
 */
public class RotateXTransformer extends BaseTransformer {
    @Override
    protected void updateVisibility(View view, float offset) {
        super.updateVisibility(view, offset);
        // Only offsets strictly between -0.5 and 0.5 stay visible, and resetView below restores
        // visibility.
        if (offset > -0.5f && offset < 0.5f) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void transformPage(View view, float position) {
        float rotation = position * -180;
        view.setAlpha(((rotation > 90) || (rotation < -90)) ? 0 : 1);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationX(rotation);
    }

    @Override
    public void resetView(View view) {
        super.resetView(view);
        view.setVisibility(View.VISIBLE);
    }
}
