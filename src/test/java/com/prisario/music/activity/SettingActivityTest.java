/*
 * Robolectric checks that the settings screen's rows are stored and reach other parts of the app.
 * setUp clears the related preference keys and the theme preferences. It also nulls a set of
 * singletons, and newProcess resets the lyric, screen-on and start-up state, so each test starts
 * as a new process. Tests tap rows, then read the saved preference, the main screen, overlay
 * windows on the shadow window manager, or the playing ExoPlayer reached by reflection. tearDown
 * turns off the lyric windows and lock screen before resetting that state again.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.restoredPlayer;
import static com.prisario.music.activity.Screens.texts;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.lrc.desk.DeskLrcRootLayout;
import com.prisario.music.view.SeekBar;

import app.dialog3.ReplayGainPreampDialog;
import app.dialog3.VolumeFadeDialog;
import app.player4.AudioController;
import app.player4.ScreenOnManager;
import data.MusicDataManager;
import desklyric.DeskLyricManager;
import lyric.StatusBarLyricManager;
import manager.MusicInitializer;
import util.AppHolder;

import app.music.MusicPreferences;
import app.theme.NightTheme;
import app.theme.ThemeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The settings screen: its switch rows are kept and reach the rest of the app -- the hidden
 * folders row shows or hides that entry in the main screen's side menu, the dark mode row
 * switches the skin and follows it, the lock-screen, desktop-lyric, fade and preamp rows reach
 * their players, windows and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Gives each test its own folder, an empty library and a fresh player, released again
     * afterwards.
     */
    @Rule
    public Screens.FreshLibrary temp = new Screens.FreshLibrary();

    @Before
    public void setUp() throws Exception {
        // Installed before any test writes songs. The tests that add songs install it again after
        // writing.
        installMedia(temp.getRoot());
        // Removing the keys, rather than writing false, lets each row start from its default. For
        // example, the hidden-folders row begins selected.
        MusicPreferences.getInstance().remove("show_hidden_folders");
        MusicPreferences.getInstance().remove("preference_lock_screen");
        MusicPreferences.getInstance().remove("show_desktop_lyrics");
        MusicPreferences.getInstance().remove("sbar_lyric_enabled");
        MusicPreferences.getInstance().remove("gapless_playback");
        MusicPreferences.getInstance().remove("preamp_without_tag");
        MusicPreferences.getInstance().remove("replay_gain");
        // Allows overlay windows, which the desktop lyric window needs before it is added.
        ShadowSettings.setCanDrawOverlays(true);
        newProcess();
        // commit() writes synchronously, so the theme managers created next read empty theme
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference_theme", Context.MODE_PRIVATE)
                .edit().clear().commit();
        // Both theme singletons are dropped. The skin manager is then rebuilt and given the app's
        // new theme manager, so night mode starts off.
        clearInstances(ThemeManager.class, skin.ThemeManager.class);
        skin.ThemeManager.getInstance().applyTheme(ThemeManager.getInstance(), true);
    }

    /**
     * Each class given must declare a static field named instance, or getDeclaredField throws and
     * setUp fails.
     */
    private static void clearInstances(Class<?>... singletons) throws Exception {
        for (Class<?> c : singletons) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** As in a new process: no lyric window, screen-on receiver or one-time start-up yet. */
    private static void newProcess() throws Exception {
        // Only the desk manager's controller is cleared, on its existing instance, so the instance
        // itself survives while its window controller starts empty.
        clearInstances(ScreenOnManager.class, StatusBarLyricManager.class);
        Field desk = DeskLyricManager.class.getDeclaredField("controller");
        desk.setAccessible(true);
        desk.set(DeskLyricManager.getInstance(), null);
        // The static AtomicBoolean is reset in place. The next main screen then runs the one-time
        // start-up again, which the restart test relies on.
        Field started = MusicInitializer.class.getDeclaredField("initialized");
        started.setAccessible(true);
        ((AtomicBoolean) started.get(null)).set(false);
    }

    @After
    public void tearDown() throws Exception {
        // Lyric windows and the lock screen are turned off while their managers still exist. Only
        // then does newProcess drop the references.
        DeskLyricManager.getInstance().setShown(false);
        StatusBarLyricManager.getInstance().setEnabled(false);
        MusicPreferences.getInstance().setLockScreen(false);
        newProcess();
    }

    @Test
    public void theHiddenFoldersRowShowsOrHidesTheSideMenuEntry() {
        // The main screen is built first and kept, so the test can see its side menu react to the
        // settings change.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View menuEntry = main.findViewById(R.id.slidingmenu_hidden_folders);
        assertTrue(menuEntry.getVisibility() == View.VISIBLE);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = settings.findViewById(R.id.preference_show_hidden_folders);
        // With its key removed, the row starts selected and the entry is visible.
        assertTrue(row.isSelected());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(row.isSelected());
        // The main screen built earlier hides the entry after the looper runs, without being
        // recreated.
        assertTrue(menuEntry.getVisibility() != View.VISIBLE);

        // The choice is kept: a new settings screen and a new main screen start from it.
        assertFalse(Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.preference_show_hidden_folders).isSelected());
        // A new main screen built after the change starts with the entry hidden, which shows the
        // choice was stored.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.findViewById(R.id.slidingmenu_hidden_folders).getVisibility() != View.VISIBLE);

        // Tapping the same row again shows the entry again on the first main screen.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menuEntry.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theDarkModeRowSwitchesTheSkinAndFollowsIt() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = settings.findViewById(R.id.preference_dark_mode);
        // With the theme preferences cleared, night mode starts off.
        assertFalse(row.isSelected());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap switches the skin manager's current theme to the night theme and selects the
        // row.
        assertTrue(skin.ThemeManager.getInstance().getCurrentTheme() instanceof NightTheme);
        assertTrue(row.isSelected());

        // Night mode turned off elsewhere (the side menu) is shown by the row too.
        ThemeManager.getInstance().setNightMode(false);
        // The row follows a change made through the theme manager once the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(row.isSelected());
        assertFalse(skin.ThemeManager.getInstance().getCurrentTheme() instanceof NightTheme);
    }

    @Test
    public void theLockScreenRowOpensTheLockPlayerWithItsQueueOnScreenOn() throws Exception {
        File folder = new File(temp.getRoot(), "Music");
        // Both files are 20 s long. The titles used below, a and b, come from the file names.
        wav(folder, "a.wav", 20, "Ann", "One", "Pop");
        wav(folder, "b.wav", 20, "Bob", "Two", "Pop");
        installMedia(temp.getRoot());
        scan();
        // Waits until the player has restored its saved queue, so the new list set just below is
        // not overwritten by that restore.
        AudioController player = restoredPlayer();
        player.setMusicList(new ArrayList<>(MusicDataManager.getInstance().getMusicList(new MusicSet(-1))), 0);
        // Waits for playback to move past position 300, so the queue is truly playing before the
        // lock screen opens.
        await("playing", () -> player.isPlaying() && player.getPosition() > 300);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = settings.findViewById(R.id.preference_lock_screen);
        assertFalse(row.isSelected());
        row.performClick();
        // The tap saves the preference immediately, before any looper run.
        assertTrue(MusicPreferences.getInstance().isLockScreen());

        // The screen-on broadcast is what opens the lock player, now that the row is on. The
        // activity it starts is read from the shadow application.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), opened.getComponent().getClassName());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, opened).setup().get();
        View root = lock.getWindow().getDecorView();
        // The lock player lists the queue numbered in order: 1. a, then 2. b.
        await("queue listed", () -> texts(root, R.id.music_item_title).equals(List.of("1. a", "2. b")));
        // Tapping the second row switches the shared player to b, and the lock screen's title
        // follows.
        Screens.row(root, R.id.music_item_title, "2. b").performClick();
        await("b playing", () -> "b".equals(player.getCurrentMusic().getTitle()));
        assertEquals("b", ((TextView) lock.findViewById(R.id.lock_title)).getText().toString());
    }

    @Test
    public void theDeskLyricRowShowsAndHidesTheWindowAndLeavingKeepsItsChoice() {
        // The controller is kept so the test can pause the screen later.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        View row = controller.get().findViewById(R.id.preference_show_desk_lrc);
        assertFalse(row.isSelected());
        row.performClick();
        assertTrue(MusicPreferences.getInstance().isShowDesktopLyrics());
        // Turning the row on adds one DeskLrcRootLayout window at once.
        assertEquals(1, deskWindows().size());

        row.performClick();
        assertFalse(MusicPreferences.getInstance().isShowDesktopLyrics());
        assertTrue(deskWindows().isEmpty());
        // Pausing, as when leaving the screen, keeps the choice off and adds no window back.
        controller.pause();
        assertFalse(MusicPreferences.getInstance().isShowDesktopLyrics());
        assertTrue(deskWindows().isEmpty());
    }

    @Test
    public void desktopAndStatusBarLyricsThatAreOnComeBackOnTheNextStart() {
        MusicPreferences.getInstance().setShowDesktopLyrics(true);
        MusicPreferences.getInstance().putBoolean("sbar_lyric_enabled", true);
        // With the initialized flag cleared, the next main screen runs its start-up. That start-up
        // reopens the lyric windows whose preferences are on.
        AppHolder.getInstance().setInitialized(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, deskWindows().size());
        // One plain TextView overlay is expected besides the desk window, from the status bar
        // lyric that was switched on.
        assertEquals(1, windows(TextView.class).size());
    }

    @Test
    public void theFadeRowShowsTheDurationSetInItsDialog() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View fade = settings.findViewById(R.id.preference_fade_duration);
        // The fade row starts at 0 seconds.
        assertTrue(rowTexts(fade).contains("0 " + settings.getString(R.string.seconds)));
        fade.performClick();
        View dialog = Screens.fragment(settings, VolumeFadeDialog.class).getDialog().getWindow().getDecorView();
        ((SeekBar) dialog.findViewById(R.id.fade_duration_seek)).setProgress(6);
        dialog.findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rowTexts(fade).contains("5 " + settings.getString(R.string.seconds)));
        // Setting a fade leaves the gapless row off.
        assertFalse(settings.findViewById(R.id.preference_gapless_playback).isSelected());
    }

    @Test
    public void theReplayGainSwitchAndItsPreampSetThePlayedVolume() throws Exception {
        wav(new File(temp.getRoot(), "Music"), "a.wav", 20, "Ann", "One", "Pop");
        installMedia(temp.getRoot());
        scan();
        AudioController player = restoredPlayer();
        player.setMusicList(new ArrayList<>(MusicDataManager.getInstance().getMusicList(new MusicSet(-1))), 0);
        // Only waits for playback to start. The volume checks below need a prepared ExoPlayer.
        await("playing", player::isPlaying);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View replayGain = settings.findViewById(R.id.preference_replay_gain);
        // Replay gain is switched on first, so the preamp value affects playback.
        replayGain.performClick();
        View row = settings.findViewById(R.id.preference_replay_gain_preamp);
        row.performClick();
        View dialog = Screens.fragment(settings, ReplayGainPreampDialog.class).getDialog().getWindow().getDecorView();
        SeekBar withoutTag = dialog.findViewById(R.id.without_tag_seek);
        // The test expects three tenths of the bar to store -6 dB.
        withoutTag.setProgress(withoutTag.getMax() * 3 / 10);
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-6f, MusicPreferences.getInstance().getFloat("preamp_without_tag", 0f), 0.01f);
        // The song has no ReplayGain tag: -6 dB halves its level.
        await("played at half volume", () -> Math.abs(playedVolume(player) - 0.5f) < 0.01f);

        // Switching replay gain off again puts the volume back at exactly 1.0.
        replayGain.performClick();
        await("played at full volume", () -> playedVolume(player) == 1.0f);
        row.performClick();
        dialog = Screens.fragment(settings, ReplayGainPreampDialog.class).getDialog().getWindow().getDecorView();
        // The reopened dialog still shows the stored -6 dB.
        assertEquals("-6.0dB", ((TextView) dialog.findViewById(R.id.without_tag_text)).getText().toString());
    }

    /** The volume of the player's ExoPlayer. */
    private static float playedVolume(AudioController controller) {
        // Follows the fields player, then engine, then player, each found on the class of the
        // value before it. A renamed field fails the test with an AssertionError.
        return ((com.google.android.exoplayer2.ExoPlayer) Screens.field(controller, "player", "engine", "player")).getVolume();
    }

    /**
     * Collects the texts of every TextView under the row, in view order. This covers its title and
     * its value.
     */
    private static List<String> rowTexts(View row) {
        List<String> out = new ArrayList<>();
        collectTexts(row, out);
        return out;
    }

    private static void collectTexts(View v, List<String> out) {
        // A TextView is added without looking inside it. Only other ViewGroups are walked.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static List<View> deskWindows() {
        return windows(DeskLrcRootLayout.class);
    }

    /** The overlay windows of that type on the application's window manager. */
    private static List<View> windows(Class<? extends View> type) {
        // Read through the shadow window manager, which lists every view added to it, such as the
        // lyric overlays.
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> out = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            // Subclasses also match, so the TextView count includes any TextView-based overlay on
            // this manager.
            if (type.isInstance(view)) {
                out.add(view);
            }
        }
        return out;
    }
}
