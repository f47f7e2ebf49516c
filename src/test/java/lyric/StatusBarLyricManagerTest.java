/*
 * Exercises the status-bar lyric manager against a real audio controller under Robolectric, with
 * audio tracks replaced by the paced shadow. Each test starts with an empty library and cleared
 * singletons, then builds one scanned song with a two-line .lrc beside it. The tests check that a
 * settings seek bar holds its drag, and that the lyric window appears only with the overlay
 * permission and follows playback. Helpers read the overlay TextViews from the shadow window
 * manager and step the main looper until a condition holds. Singletons are cleared again in
 * tearDown so the next test builds fresh ones.
 */
package lyric;

import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityStatusBarLyrics;
import com.prisario.music.activity.Screens;
import com.prisario.music.entity.MusicSet;

import app.player4.AudioController;
import data.MusicDataManager;
import stubs.media.PacedAudioTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The status-bar lyric (StatusBarLyricManager): with the overlay permission it puts a window up
 * whose text is the lyric line of the playing song at the player's position, loaded from the
 * song's .lrc; without the permission no window goes up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class StatusBarLyricManagerTest {
    /**
     * Gives each test a new root folder, so the Music folder built in setUp never carries files
     * over from another test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Library and singletons are cleared before the song is written and scanned, so the scan
        // fills a fresh library.
        resetLibrary();
        reset(AudioController.class);
        reset(StatusBarLyricManager.class);
        File folder = new File(temp.getRoot(), "Music");
        wav(folder, "Alpha.wav", 12, "Ann", "One", "Pop");
        // The .lrc shares the wav's base name; its [mm:ss.xx] tags put the second line at
        // 00:02.50, which is 2500 ms, the bound checked after playback.
        Files.write(new File(folder, "Alpha.lrc").toPath(),
                "[00:00.20]First line\n[00:02.50]Second line\n".getBytes(StandardCharsets.UTF_8));
        installMedia(temp.getRoot());
        // Runs after installMedia so the scan sees the installed folder; Alpha.wav is then the
        // only song in the library.
        scan();
    }

    @After
    public void tearDown() throws Exception {
        // The lyric window is switched off and the player released before both singletons are
        // cleared.
        StatusBarLyricManager.getInstance().setEnabled(false);
        AudioController.getInstance().release();
        reset(AudioController.class);
        reset(StatusBarLyricManager.class);
    }

    @Test
    public void theSettingBarsKeepTheScreenStillWhileDragged() {
        // The permission is granted before the screen is built and the enable switch is clicked.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityStatusBarLyrics screen = Robolectric.buildActivity(ActivityStatusBarLyrics.class).setup().get();
        screen.findViewById(R.id.preference_sbar_lyric_enable).performClick();
        // A drag that starts on the x seek bar must not be claimed by the enclosing scroll view.
        assertFalse(Screens.scrollerMayTakeTheDrag(screen.findViewById(R.id.sbar_lyric_x_seek),
                screen.findViewById(R.id.setting_scroll_view)));
    }

    @Test
    public void theWindowShowsThePlayingLineOnlyWithTheOverlayPermission() throws Exception {
        StatusBarLyricManager lyrics = StatusBarLyricManager.getInstance();
        ShadowSettings.setCanDrawOverlays(false);
        lyrics.setEnabled(true);
        // Without the permission, enabling adds no window at all.
        assertTrue(lyricWindows().isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        // Enabling again once the permission is granted must add exactly one text window.
        lyrics.setEnabled(true);
        assertEquals(1, lyricWindows().size());
        TextView line = lyricWindows().get(0);

        AudioController player = AudioController.getInstance();
        // The private prepared flag is read by reflection; the list is only set after await sees
        // it become true.
        Field prepared = AudioController.class.getDeclaredField("prepared");
        prepared.setAccessible(true);
        await("queue restored", () -> {
            try {
                return prepared.getBoolean(player);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Index 0 is Alpha, the one scanned song.
        player.setMusicList(new ArrayList<>(MusicDataManager.getInstance().getMusicList(new MusicSet(-1))), 0);
        // getText returns a CharSequence, so contentEquals compares the characters rather than
        // object identity.
        await("the first line while it plays", () -> player.isPlaying() && "First line".contentEquals(line.getText()));
        await("the second line from 2.5 s", () -> "Second line".contentEquals(line.getText()));
        assertTrue(player.getPosition() >= 2500);

        lyrics.setEnabled(false);
        assertTrue(lyricWindows().isEmpty());
    }

    /** The overlay text windows on the application's window manager. */
    private static List<TextView> lyricWindows() {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<TextView> out = new ArrayList<>();
        // Keeps only TextViews among the views held by the window manager's shadow.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (view instanceof TextView) {
                out.add((TextView) view);
            }
        }
        return out;
    }

    /** Lets the main looper and the player's clock move on in 10 ms steps until the condition holds. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // A 30-second wall-clock deadline; the condition is tested before each step, so nothing
        // advances once it already holds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            // Advances the main looper's clock by 10 ms and runs what falls due; the 2 ms real
            // sleep gives other threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    private static void reset(Class<?> singleton) throws Exception {
        // Clears the class's static instance field, so the object from the previous test is
        // dropped.
        Field field = singleton.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
