/*
 * Checks that the two ThemeManager singletons, app.theme's and skin's, keep night mode, the accent
 * colour and a picture skin across a simulated restart. setUp clears the "preference_theme"
 * preferences and restarts, so each test begins from defaults. restartEngine nulls both instance
 * fields, builds a new app.theme engine and applies it to the skin manager. After that, anything
 * that survives must have been read back from storage. Each test changes one setting, restarts,
 * and checks what the new engine hands out.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import skin.Theme;

/**
 * The skin engine's rules: night mode, the accent colour and a picture skin change the theme the
 * engine hands out, and each comes back when the engine starts again (a new process).
 */
@RunWith(RobolectricTestRunner.class)
public class SkinEngineTest {

    @Before
    public void setUp() throws Exception {
        // commit writes synchronously, so the cleared preferences are in place before
        // restartEngine builds an engine that reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference_theme", Context.MODE_PRIVATE)
                .edit().clear().commit();
        restartEngine();
    }

    /** Drops both engine singletons, as a new process would start without them. */
    private static ThemeManager restartEngine() throws Exception {
        // Both classes are reset; resetting only one would let the other keep serving the theme
        // from before the restart.
        for (Class<?> c : new Class<?>[]{ThemeManager.class, skin.ThemeManager.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        ThemeManager engine = ThemeManager.getInstance();
        skin.ThemeManager.getInstance().applyTheme(engine, true);
        return engine;
    }

    @Test
    public void nightModeSurvivesARestartAndTurningItOffBringsBackTheColourTheme() throws Exception {
        ThemeManager engine = ThemeManager.getInstance();
        Theme day = engine.getCurrentTheme();
        // Type 1 is what a fresh engine hands out with cleared preferences; later checks use it to
        // show the colour theme came back.
        assertEquals(1, day.getType());
        engine.setNightMode(true);
        assertTrue(engine.getCurrentTheme() instanceof NightTheme);
        // The night skin paints one flat dark colour where the day theme paints its gradient.
        assertTrue(day.createBackground() instanceof GradientDrawable);
        assertTrue(engine.getCurrentTheme().createBackground() instanceof ColorDrawable);

        engine = restartEngine();
        // Right after the restart the skin manager already hands out a NightTheme, so night mode
        // was restored from storage.
        assertTrue(skin.ThemeManager.getInstance().getCurrentTheme() instanceof NightTheme);
        engine.setNightMode(false);
        assertEquals(1, engine.getCurrentTheme().getType());
        // Turning night mode off is itself stored: a further restart still gives type 1.
        assertEquals(1, restartEngine().getCurrentTheme().getType());
    }

    @Test
    public void theAccentColourIsHandedOutAndKept() throws Exception {
        int accent = ThemeManager.accentColors[3];
        ThemeManager.getInstance().setThemeColor(accent);
        assertEquals(accent, skin.ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        assertEquals(accent, restartEngine().getCurrentTheme().getThemeColor());
    }

    @Test
    public void aPictureSkinIsKeptWithItsPicture() throws Exception {
        ThemeManager engine = ThemeManager.getInstance();
        ImageSkin skin = engine.createCustomTheme("/sdcard/Pictures/beach.jpg");
        engine.addCustomTheme(skin);
        engine.setCurrentTheme(skin);

        Theme loaded = restartEngine().getCurrentTheme();
        assertTrue(loaded instanceof ImageSkin);
        assertEquals("/sdcard/Pictures/beach.jpg", ((ImageSkin) loaded).getPath());
        assertEquals(ThemeManager.themePresets[1][2], loaded.getThemeColor());
        // contains uses equals, so the skin created before the restart must compare equal to one
        // in the reloaded list.
        assertTrue(ThemeManager.getInstance().getAllThemes().contains(skin));
    }
}
