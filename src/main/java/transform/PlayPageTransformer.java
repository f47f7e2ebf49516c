package transform;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import viewpager.transform.BaseTransformer;

/**
 * Page transformer of the play-page pager. It hands each page to the transition effect the user
 * chose (see PageEffectDialog); with the default effect (null) pages slide as usual.
 */
public class PlayPageTransformer implements ViewPager.PageTransformer {
    private final BaseTransformer effect;

    public PlayPageTransformer(BaseTransformer effect) {
        this.effect = effect;
    }

    @Override
    public void transformPage(View page, float position) {
        // With no effect nothing is changed, and pages slide as usual.
        if (effect != null) {
            effect.transform(page, position);
        }
    }

    /**
     * Applies the effect to a page at its current place, for pages the pager did not scroll
     * (e.g. after a jump without animation). The position is worked out as the pager does: the
     * page's left edge relative to the scroll offset, in page widths.
     */
    public void updatePage(View page) {
        if (effect == null || !(page.getParent() instanceof ViewPager)) {
            return;
        }
        ViewGroup pager = (ViewGroup) page.getParent();
        // Example: width 1080, no padding, page left 2160, scrollX 1080 gives 1.0, one page to the
        // right.
        int clientWidth = pager.getMeasuredWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        // A pager not yet measured is skipped, which also avoids dividing by zero.
        if (clientWidth <= 0) {
            return;
        }
        effect.transform(page, (float) (page.getLeft() - pager.getScrollX()) / clientWidth);
    }
}
