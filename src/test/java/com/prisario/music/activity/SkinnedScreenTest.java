/*
 * Robolectric tests that open the player screen, the library screen and a sort dialog, and compare
 * their views with the theme that skin.ThemeManager reports. setUp clears the theme preferences
 * and sets the static instance field of both theme managers to null. It then hands the app
 * ThemeManager to the skin engine, so each test starts from a freshly applied skin. The player
 * test switches night mode on the app manager and idles the main looper before checking the same
 * views again.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.MusicSet;

import androidx.fragment.app.DialogFragment;

import app.dialog3.AlbumSortDialog2;
import app.theme.ThemeManager;
import skin.Theme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/**
 * Screens and dialogs open styled by the current skin: the views their layouts tag are painted
 * from the theme the engine hands out, and a skin change repaints an open screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinnedScreenTest {

    @Before
    public void setUp() throws Exception {
        // The saved theme preferences are cleared before the singletons are reset, so the new
        // managers find no stored values.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference_theme", Context.MODE_PRIVATE)
                .edit().clear().commit();
        // Both classes keep a static field named instance, which is set to null through reflection
        // before each test.
        for (Class<?> c : new Class<?>[]{ThemeManager.class, skin.ThemeManager.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // The fresh app ThemeManager is applied to the skin engine before any screen is built; the
        // getCurrentTheme calls in the tests read the result.
        skin.ThemeManager.getInstance().applyTheme(ThemeManager.getInstance(), true);
    }

    @Test
    public void thePlayerScreenOpensInTheCurrentSkinAndFollowsAChange() {
        // Night mode is set before the activity is built, so the first assertions check the skin
        // the screen opens in rather than a repaint.
        ThemeManager.getInstance().setNightMode(true);
        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        // The background view is looked up by its tag from the root view; in night mode its
        // background is a flat ColorDrawable.
        View root = activity.findViewById(R.id.music_play_title).getRootView().findViewWithTag("activityBackgroundColor");
        TextView title = activity.findViewById(R.id.music_play_title);
        Theme night = skin.ThemeManager.getInstance().getCurrentTheme();
        assertTrue(root.getBackground() instanceof ColorDrawable);
        assertEquals(night.getTextColor(), title.getCurrentTextColor());

        ThemeManager.getInstance().setNightMode(false);
        // Idling the main looper runs the work queued by setNightMode(false) before the same views
        // are checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(root.getBackground() instanceof GradientDrawable);
        // The theme is read again after the change rather than reusing the captured night theme.
        assertEquals(skin.ThemeManager.getInstance().getCurrentTheme().getTextColor(), title.getCurrentTextColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLibraryScreenAndItsDrawerShowTheSkin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.main_drawer_layout).getBackground() instanceof GradientDrawable);
        assertTrue(activity.findViewById(R.id.main_menu_container).getBackground() instanceof GradientDrawable);

        // The next and previous buttons point opposite ways: next's left edge is filled at the
        // top, where previous has only its tip further right.
        Bitmap next = BitmapFactory.decodeResource(activity.getResources(), R.drawable.vector_main_play_next);
        Bitmap previous = BitmapFactory.decodeResource(activity.getResources(), R.drawable.vector_main_play_previous);
        // The probe sits at 7/24 of the width and 4/24 of the height, so a 24x24 bitmap is probed
        // at (7, 4) and a 48x48 one at (14, 8). Multiplying before the integer division keeps the
        // point proportional.
        int x = next.getWidth() * 7 / 24;
        int y = next.getHeight() * 4 / 24;
        assertTrue(Color.alpha(next.getPixel(x, y)) > 0);
        assertEquals(0, Color.alpha(previous.getPixel(x, y)));
    }

    @Test
    public void aDialogOpensInTheCurrentSkin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment dialog = AlbumSortDialog2.newInstance(new MusicSet(-1));
        dialog.show(activity.getSupportFragmentManager(), null);
        // show() commits the fragment transaction asynchronously, and idling the looper lets the
        // dialog be created so getDialog() returns it.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = dialog.getDialog().findViewById(R.id.sort_title);
        Theme theme = skin.ThemeManager.getInstance().getCurrentTheme();
        assertEquals(theme.getDialogTextColor(), title.getCurrentTextColor());
        // The divider is searched for under the title's parent, so it must stay a descendant of
        // that parent.
        View divider = (View) title.getParent();
        assertTrue(divider.findViewWithTag("dialogDivider").getBackground() instanceof ColorDrawable);
    }
}
