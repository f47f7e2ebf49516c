/*
 * Checks the desktop lyric overlay through the DeskLyricManager singleton, with a listener that
 * records each show change. The preference is saved even without the overlay permission, but the
 * window is added only once permission is granted. Locking marks the window not touchable, and its
 * close button removes it and clears the preference. setUp and tearDown reset the library, the
 * player singleton and the manager's controller, so no window or player carries over between
 * tests.
 */
package desklyric;

import static data.LibraryFixture.resetLibrary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.ezmusicplayer.demo.R;
import com.prisario.music.model.lrc.desk.DeskLrcRootLayout;

import app.music.MusicPreferences;
import app.player4.AudioController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The desktop lyric (DeskLyricManager.setShown): the choice is saved and its overlay window goes
 * up only with the overlay permission; locking makes it let touches through, and its close button
 * takes it down again.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskLyricManagerTest {
    /**
     * Each onShowChanged value in arrival order, so the test can check the whole sequence of
     * notifications rather than only the last one.
     */
    private final List<Boolean> shown = new ArrayList<>();
    private final DeskLyricManager.Listener listener = new DeskLyricManager.Listener() {
        @Override
        public void onShowChanged(boolean show) {
            shown.add(show);
        }

        @Override
        public void updateDeskSelect(boolean show) {
        }
    };

    @Before
    public void setUp() throws Exception {
        resetLibrary();
        resetPlayer();
        // The singleton outlives each test, so its private controller is cleared by reflection
        // before the listener is added.
        Field controller = DeskLyricManager.class.getDeclaredField("controller");
        controller.setAccessible(true);
        controller.set(DeskLyricManager.getInstance(), null);
        DeskLyricManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        // The overlay is hidden while the listener is still attached, then the player is released
        // before its static instance is cleared.
        DeskLyricManager.getInstance().setShown(false);
        DeskLyricManager.getInstance().removeListener(listener);
        AudioController.getInstance().release();
        resetPlayer();
    }

    @Test
    public void theOverlayShowsOnlyWithThePermissionAndLocksAndCloses() {
        DeskLyricManager desk = DeskLyricManager.getInstance();
        // Without the permission, setShown(true) still stores the choice but adds no window.
        ShadowSettings.setCanDrawOverlays(false);
        desk.setShown(true);
        assertTrue(MusicPreferences.getInstance().isShowDesktopLyrics());
        assertTrue(deskWindows().isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        desk.setShown(true);
        // Runs the work posted to the main thread, so the window is attached before the windows
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, deskWindows().size());
        // By now the listener has seen false and then true, in that order.
        assertEquals(List.of(false, true), shown);
        View window = deskWindows().get(0);

        desk.setLocked(true);
        // The flags come from the live window's layout params; FLAG_NOT_TOUCHABLE set means
        // touches pass through to whatever lies underneath.
        int flags = ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        desk.setLocked(false);

        // Clicking the cancel view removes the window, clears the stored choice and sends a third
        // notification, false.
        window.findViewById(R.id.desk_lrc_cancel).performClick();
        assertTrue(deskWindows().isEmpty());
        assertFalse(MusicPreferences.getInstance().isShowDesktopLyrics());
        assertEquals(List.of(false, true, false), shown);
    }

    /** The desktop lyric windows on the application's window manager. */
    private static List<View> deskWindows() {
        // The window manager comes from the application context, the same one whose views
        // Robolectric's shadow records.
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> out = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            // Only DeskLrcRootLayout views count, so any other window on the manager does not
            // change the size checks.
            if (view instanceof DeskLrcRootLayout) {
                out.add(view);
            }
        }
        return out;
    }

    private static void resetPlayer() throws Exception {
        // Setting the static instance to null makes the next getInstance call build a fresh
        // AudioController.
        Field field = AudioController.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
