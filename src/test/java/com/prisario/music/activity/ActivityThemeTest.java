/*
 * Resets the stored theme choice and both theme managers, lets the skin manager apply the app
 * manager's theme, then opens the theme screen and drives it by thumbnail taps and a preview
 * swipe. The thumbnail list holds one item more than there are themes: the theme at index i sits
 * at adapter position i + 1, while the preview banner's page index equals the theme index itself.
 * Position 0 must never show as checked.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.youth.banner.Banner;

import app.theme.ThemeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The theme screen: tapping a theme thumbnail makes that theme the current skin, and the screen
 * shows it: the preview turns to it and the tapped thumbnail is the checked one.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityThemeTest {

    @Before
    public void setUp() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("preference_theme", Context.MODE_PRIVATE)
                .edit().clear().commit();
        // Nulls the static field named instance in both manager classes, so no manager built in an
        // earlier test, with the theme it held, carries over.
        for (Class<?> c : new Class<?>[]{ThemeManager.class, skin.ThemeManager.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        skin.ThemeManager.getInstance().applyTheme(ThemeManager.getInstance(), true);
    }

    @Test
    public void aTappedThumbnailBecomesTheSkinAndTheScreenShowsIt() throws Exception {
        ActivityTheme screen = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        RecyclerView thumbs = screen.findViewById(R.id.theme_recycle_view);
        Banner preview = screen.findViewById(R.id.theme_view_pager);
        List<?> themes = ThemeManager.getInstance().getAllThemes();
        int current = themes.indexOf(skin.ThemeManager.getInstance().getCurrentTheme());
        // The test taps the theme two after the current one and needs the thumbnail at position
        // current + 3 laid out, so at least current + 3 themes must exist.
        assertTrue(current >= 0 && current + 2 < themes.size());
        // Waits until every thumbnail is bound, the current theme's is checked and the one to tap
        // is laid out; with current 0, position 1 is checked and position 3 must be present.
        await("thumbnails shown", () -> thumbs.getAdapter().getItemCount() == themes.size() + 1
                && checked(thumbs, current + 1) && thumbs.findViewHolderForAdapterPosition(current + 3) != null);

        int pick = current + 2;
        thumbs.findViewHolderForAdapterPosition(pick + 1).itemView.performClick();
        await("skin applied", () -> themes.get(pick).equals(skin.ThemeManager.getInstance().getCurrentTheme()));
        // The banner page is the theme index itself, without the + 1 of the thumbnail list.
        assertEquals(pick, preview.getCurrentItem());
        await("tapped thumbnail checked", () -> checked(thumbs, pick + 1));
        assertFalse(checked(thumbs, current + 1));
        assertFalse(checked(thumbs, 0));

        // Tapping the thumbnail of the page already shown changes nothing, and a swipe of the
        // preview afterwards still applies the theme it turns to.
        thumbs.findViewHolderForAdapterPosition(pick + 1).itemView.performClick();
        Screens.later();
        // Page current + 1 differs from both themes used so far; its thumbnail is at position
        // current + 2.
        preview.setCurrentItem(current + 1);
        await("swiped skin applied", () -> themes.get(current + 1).equals(skin.ThemeManager.getInstance().getCurrentTheme()));
        await("swiped thumbnail checked", () -> checked(thumbs, current + 2) && !checked(thumbs, pick + 1));
    }

    /**
     * A thumbnail not laid out has no holder and counts as unchecked.
     */
    private static boolean checked(RecyclerView thumbs, int adapterPosition) {
        RecyclerView.ViewHolder holder = thumbs.findViewHolderForAdapterPosition(adapterPosition);
        return holder != null && holder.itemView.findViewById(R.id.theme_check).getVisibility() == View.VISIBLE;
    }
}
