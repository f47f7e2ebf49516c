/*
 * Tests the play service against the AudioController singleton playing two scanned WAV files
 * titled a and b. setUp rebuilds the library in a temporary folder and clears the controller's
 * static instance. It registers an AppHolder listener that appends state codes to states, starts
 * the songs at index 0 and waits until playback passes 300 ms. The notification test sends
 * numbered start commands carrying action intents and reads the last foreground notification after
 * each one. The media-key test passes key-down intents straight to MediaButtonReceiver, and
 * tearDown releases the controller and clears its instance again.
 */
package com.prisario.music.service;

import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.player4.AudioController;
import data.MusicDataManager;
import stubs.media.PacedAudioTrack;
import util.AppHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The play service: its notification with previous, play or pause, next and close; the buttons
 * and media keys driving the player; and the service's start and end told to AppHolder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class MusicPlayServiceTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private AudioController controller;
    /**
     * The listener from setUp appends each event's state here, which lets the tests check that
     * SERVICE_CREATED and SERVICE_DESTROYED were reported.
     */
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        resetLibrary();
        File folder = new File(temp.getRoot(), "Music/Mix");
        wav(folder, "a.wav", 20, "Ann", "One", "Pop");
        wav(folder, "b.wav", 20, "Ann", "One", "Pop");
        installMedia(temp.getRoot());
        scan();
        List<Music> songs = MusicDataManager.getInstance().getMusicList(new MusicSet(-1));
        // The instance is cleared before getInstance is called below, so the controller used here
        // is fetched after the reset.
        resetController();
        AppHolder.getInstance().register((AppHolder.StateListener) event -> states.add(event.getState()));
        controller = AudioController.getInstance();
        // A copy of the scanned list is handed over with start index 0, so playback begins on a.
        controller.setMusicList(new ArrayList<>(songs), 0);
        // Waiting for the position to pass 300 ms, not just for isPlaying, makes sure the track is
        // actually advancing before any test acts.
        await("playing", () -> controller.isPlaying() && controller.getPosition() > 300);
    }

    @After
    public void tearDown() throws Exception {
        // release runs while the field still points at this controller; the reset then clears it.
        controller.release();
        resetController();
    }

    @Test
    public void theNotificationShowsTheSongAndItsButtonsDriveThePlayer() {
        Context context = RuntimeEnvironment.getApplication();
        ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class,
                new Intent(context, MusicPlayService.class).setAction(MusicPlayService.ACTION_UPDATE_NOTIFICATION));
        // startCommand takes flags 0 and start id 1, and each later command uses the next start
        // id.
        service.create().startCommand(0, 1);
        assertTrue(MusicPlayService.isRunning());
        assertTrue(states.contains(AppHolder.SERVICE_CREATED));

        // The first command carries ACTION_UPDATE_NOTIFICATION, so the notification shows a with
        // Pause, because a is playing.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("a", notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString());
        assertEquals(List.of("Previous", "Pause", "Next", "Close"), actionTitles(notification));

        // withIntent swaps the intent delivered to the same service instance, so every command
        // reaches the service created above.
        service.withIntent(new Intent(context, MusicPlayService.class).setAction(MusicPlayService.ACTION_NEXT)).startCommand(0, 2);
        assertEquals("b", controller.getCurrentMusic().getTitle());

        // Pausing on b rebuilds the notification: the title stays b and the second action changes
        // from Pause to Play.
        service.withIntent(new Intent(context, MusicPlayService.class).setAction(MusicPlayService.ACTION_PLAY_PAUSE)).startCommand(0, 3);
        assertFalse(controller.isPlaying());
        notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("b", notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString());
        assertEquals(List.of("Previous", "Play", "Next", "Close"), actionTitles(notification));

        service.withIntent(new Intent(context, MusicPlayService.class).setAction(MusicPlayService.ACTION_PREVIOUS)).startCommand(0, 4);
        assertEquals("a", controller.getCurrentMusic().getTitle());
        // After going back to a, the wait confirms that playback resumed before the exit command
        // is sent.
        await("playing a", () -> controller.isPlaying() && controller.getPosition() > 300);

        service.withIntent(new Intent(context, MusicPlayService.class).setAction(MusicPlayService.ACTION_EXIT)).startCommand(0, 5);
        // Exit must make the service stop itself; the test then calls destroy, after which
        // isRunning is false and SERVICE_DESTROYED has been recorded.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(MusicPlayService.isRunning());
        assertTrue(states.contains(AppHolder.SERVICE_DESTROYED));
    }

    @Test
    public void mediaKeysDriveThePlayer() {
        Context context = RuntimeEnvironment.getApplication();
        MediaButtonReceiver receiver = new MediaButtonReceiver();
        // onReceive is called directly with no service started; the keys act on the controller set
        // up in setUp.
        receiver.onReceive(context, key(KeyEvent.KEYCODE_MEDIA_NEXT));
        assertEquals("b", controller.getCurrentMusic().getTitle());
        receiver.onReceive(context, key(KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertFalse(controller.isPlaying());
        receiver.onReceive(context, key(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        assertEquals("a", controller.getCurrentMusic().getTitle());
        // Previous after a pause leaves the player playing a again.
        assertTrue(controller.isPlaying());
    }

    /**
     * Only a key-down event is built; no matching key-up is sent.
     */
    private static Intent key(int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * Titles keep the order of notification.actions, so the equality checks also verify button
     * order.
     */
    private static List<String> actionTitles(Notification notification) {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    /**
     * Polls for up to 30000 ms of wall time. Each round advances the main looper by 10 ms and
     * sleeps 2 ms of real time. Running out of time fails with what in the message, and an
     * interrupt also fails the test.
     */
    private static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Sets AudioController's static instance to null through reflection; it is called before the
     * first getInstance and again after release.
     */
    private static void resetController() throws Exception {
        Field field = AudioController.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
