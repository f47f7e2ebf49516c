package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.resetPlayer;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.ezmusicplayer.demo.R;

import app.music.MusicPreferences;
import app.theme.NightTheme;
import app.theme.ThemeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The settings screen: its switch rows are kept and reach the rest of the app -- the hidden
 * folders row shows or hides that entry in the main screen's side menu, and the dark mode row
 * switches the skin and follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        resetLibrary();
        resetPlayer();
        installMedia(temp.getRoot());
        MusicPreferences.getInstance().remove("show_hidden_folders");
        RuntimeEnvironment.getApplication().getSharedPreferences("preference_theme", Context.MODE_PRIVATE)
                .edit().clear().commit();
        for (Class<?> c : new Class<?>[]{ThemeManager.class, skin.ThemeManager.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        skin.ThemeManager.getInstance().applyTheme(ThemeManager.getInstance(), true);
    }

    @After
    public void tearDown() throws Exception {
        resetPlayer();
    }

    @Test
    public void theHiddenFoldersRowShowsOrHidesTheSideMenuEntry() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View menuEntry = main.findViewById(R.id.slidingmenu_hidden_folders);
        assertTrue(menuEntry.getVisibility() == View.VISIBLE);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = settings.findViewById(R.id.preference_show_hidden_folders);
        assertTrue(row.isSelected());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(row.isSelected());
        assertTrue(menuEntry.getVisibility() != View.VISIBLE);

        // The choice is kept: a new settings screen and a new main screen start from it.
        assertFalse(Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.preference_show_hidden_folders).isSelected());
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.findViewById(R.id.slidingmenu_hidden_folders).getVisibility() != View.VISIBLE);

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menuEntry.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theDarkModeRowSwitchesTheSkinAndFollowsIt() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = settings.findViewById(R.id.preference_dark_mode);
        assertFalse(row.isSelected());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(skin.ThemeManager.getInstance().getCurrentTheme() instanceof NightTheme);
        assertTrue(row.isSelected());

        // Night mode turned off elsewhere (the side menu) is shown by the row too.
        ThemeManager.getInstance().setNightMode(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(row.isSelected());
        assertFalse(skin.ThemeManager.getInstance().getCurrentTheme() instanceof NightTheme);
    }
}
