/*
 * Applies page transformers to a bare view at given pager positions and reads back the alpha,
 * scale, translation, rotation and visibility they set. The 200×100 layout gives the width-based
 * values concrete numbers.
 */
package viewpager.transform;

import static org.junit.Assert.assertEquals;

import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseTransformerTest {
    private View page;

    @Before
    public void setUp() {
        page = new View(RuntimeEnvironment.getApplication());
        // A width of 200 makes translations easy to check: half a page is 100 px.
        page.layout(0, 0, 200, 100);
    }

    @Test
    public void fadeOutPageFadesInPlaceWhileItScales() {
        new FadeOutTransformer().transform(page, 0.5f);
        assertEquals(0.5f, page.getAlpha(), 0.001f);
        assertEquals(0.875f, page.getScaleX(), 0.001f);
        // -100 is -0.5 × 200, which offsets the pager's own shift so the page fades in place.
        assertEquals(-100f, page.getTranslationX(), 0.001f);
    }

    @Test
    public void withoutPagingThePageIsHeldInPlaceAndHiddenAPageAway() {
        HorizontalZoomTransformer transformer = new HorizontalZoomTransformer();
        transformer.transform(page, -0.25f);
        // 50 is 0.25 × 200, holding a page at -0.25 in place.
        assertEquals(50f, page.getTranslationX(), 0.001f);
        assertEquals(0.75f, page.getScaleX(), 0.001f);
        assertEquals(1f, page.getAlpha(), 0.001f);
        transformer.transform(page, 1f);
        // At position 1, a whole page away, the page is fully transparent.
        assertEquals(0f, page.getAlpha(), 0.001f);
    }

    @Test
    public void aFlippedPageIsShownAgainOnReset() {
        RotateXTransformer transformer = new RotateXTransformer();
        transformer.transform(page, 0.75f);
        // At 0.75 the page is flipped far enough to be made invisible.
        assertEquals(View.INVISIBLE, page.getVisibility());
        transformer.transform(page, 0.25f);
        // Moving back to 0.25 makes it visible again, so a page that was hidden does not stay
        // hidden.
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(-45f, page.getRotationX(), 0.001f);
    }
}
