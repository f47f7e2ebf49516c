package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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

import java.lang.reflect.Field;

/**
 * Screens and dialogs open styled by the current skin: the views their layouts tag are painted
 * from the theme the engine hands out, and a skin change repaints an open screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinnedScreenTest {

    @Before
    public void setUp() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("preference_theme", Context.MODE_PRIVATE)
                .edit().clear().commit();
        for (Class<?> c : new Class<?>[]{ThemeManager.class, skin.ThemeManager.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        skin.ThemeManager.getInstance().applyTheme(ThemeManager.getInstance(), true);
    }

    @Test
    public void thePlayerScreenOpensInTheCurrentSkinAndFollowsAChange() {
        ThemeManager.getInstance().setNightMode(true);
        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        View root = activity.findViewById(R.id.music_play_title).getRootView().findViewWithTag("activityBackgroundColor");
        TextView title = activity.findViewById(R.id.music_play_title);
        Theme night = skin.ThemeManager.getInstance().getCurrentTheme();
        assertTrue(root.getBackground() instanceof ColorDrawable);
        assertEquals(night.getTextColor(), title.getCurrentTextColor());

        ThemeManager.getInstance().setNightMode(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(root.getBackground() instanceof GradientDrawable);
        assertEquals(skin.ThemeManager.getInstance().getCurrentTheme().getTextColor(), title.getCurrentTextColor());
    }

    @Test
    public void aDialogOpensInTheCurrentSkin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment dialog = AlbumSortDialog2.newInstance(new MusicSet(-1));
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = dialog.getDialog().findViewById(R.id.sort_title);
        Theme theme = skin.ThemeManager.getInstance().getCurrentTheme();
        assertEquals(theme.getDialogTextColor(), title.getCurrentTextColor());
        View divider = (View) title.getParent();
        assertTrue(divider.findViewWithTag("dialogDivider").getBackground() instanceof ColorDrawable);
    }
}
