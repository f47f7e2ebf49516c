/*
 * Robolectric checks of the prompts on the main and player screens. Before each test the library
 * and player are reset, the app holder is marked not initialized, and media is installed from the
 * rule's folder. Each test then opens the main screen through start(), which stores the controller
 * that tearDown pauses, stops and destroys. Because tearDown relies on that controller, every test
 * has to call start() once. tearDown also puts the tab index back and zeroes the tap guard's
 * static time, so no state carries into the next test.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.button;
import static com.prisario.music.activity.Screens.fragment;
import static com.prisario.music.activity.Screens.later;
import static com.prisario.music.activity.Screens.resetPlayer;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.ezmusicplayer.demo.R;

import app.advert.AdSettings;
import app.music.MusicPreferences;
import app.permission.NotificationPermissionDialog;
import app.ui.fragment.GuideFragment;
import app.ui.fragment.LrcGuideFragment;
import stubs.media.PacedAudioTrack;
import util.AppHolder;
import util.ClickGuard;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * What the program asks or shows the user: the notification permission sheet on a start with
 * notifications off, the first-use guides of the playlists and the player, and the drawer's
 * rating, which goes through the in-app review.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class PromptsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Set only by start(). tearDown dereferences it, so a test that never calls start() fails in
     * tearDown.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        resetLibrary();
        resetPlayer();
        // Cleared so each test begins as a first start of the app, with the holder not yet
        // initialized.
        AppHolder.getInstance().setInitialized(false);
        // Media is installed after the library is reset, so the fixture's store points at this
        // test's empty temporary folder.
        installMedia(temp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        resetPlayer();
        controller.pause().stop().destroy();
        // The preferences and the tap guard outlive a test; the next one starts on the songs tab,
        // and with a clock that starts again, so the guard's last tap is cleared.
        MusicPreferences.getInstance().setMainTabIndex(0);
        // The field is static, so setLong below gets a null receiver. Setting it to zero means a
        // tap at the next test's restarted clock is not taken as a double tap.
        Field lastTap = ClickGuard.class.getDeclaredField("lastAllowedTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0);
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // Runs what onCreate and onResume posted to the main looper, such as sheets and guides
        // shown by a post, before the test looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void withNotificationsOffTheSheetAsksForThePermission() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Notifications are switched off on the shadow before the screen starts, because the sheet
        // is checked for at start.
        shadowOf(manager).setNotificationsEnabled(false);
        MainActivity activity = start();
        NotificationPermissionDialog sheet = fragment(activity, NotificationPermissionDialog.class);
        // Allow is tapped on the sheet's own dialog view. The request it triggers is recorded by
        // the shadow activity and read back just below.
        sheet.getDialog().findViewById(R.id.permission_allow).performClick();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void theGuidesShowOnceAndCloseWhenTapped() {
        // Both guide preferences are switched on, and the main screen opens on tab index 4.
        // tearDown sets the tab index back to 0.
        MusicPreferences.getInstance().setGideEnabled(true);
        MusicPreferences.getInstance().setLrcGide(true);
        MusicPreferences.getInstance().setMainTabIndex(4);
        MainActivity activity = start();
        GuideFragment guide = fragment(activity, GuideFragment.class);
        // Moves the clock one second on, so the guard does not drop the guide button's tap as too
        // close to the start.
        later();
        guide.getView().findViewById(R.id.gide_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guide.isAdded());

        // The player screen is built without an intent. With the lyric guide switched on, that
        // guide is shown over it as a fragment.
        MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        LrcGuideFragment lyricGuide = fragment(player, LrcGuideFragment.class);
        // The lyric guide closes on a tap anywhere on its root view. The player screen behind it
        // stays open.
        lyricGuide.getView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lyricGuide.isAdded());
        assertFalse(player.isFinishing());

        // A second player screen shows no guide: its back stack is empty and the preference is now
        // off. This is how the test proves the guide is shown once.
        player = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(MusicPreferences.getInstance().isGide());
    }

    @Test
    public void theDrawersRateRowRunsTheInAppReview() {
        MainActivity activity = start();
        // The flag is cleared after start and before the tap, so the assertion below can only pass
        // if the rating flow set it.
        AdSettings.setAdvRateEnabled(false);
        activity.findViewById(R.id.slidingmenu_rate).performClick();
        // button() takes the last clickable text labelled OK, so a dialog title carrying the same
        // word is not tapped.
        button(ShadowDialog.getLatestDialog(), activity.getString(R.string.ok)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No review could be had from the store here, so the review counts as given at once.
        assertTrue(AdSettings.isAdvRateEnabled());
    }
}
