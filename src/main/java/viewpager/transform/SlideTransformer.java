package viewpager.transform;

import android.view.View;

/**
 * Pages at negative positions stay in place; others shift left by width times position.
 */
public class SlideTransformer extends BaseTransformer {
    @Override
    protected void transformPage(View view, float position) {
        view.setTranslationX(position < 0 ? 0 : -view.getWidth() * position);
    }
}
