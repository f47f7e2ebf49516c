/*
 * Clears the library and player, marks the program as not yet set up and puts three WAV files in a
 * temporary Music/Mix folder before each test launches the main screen. The tests check the
 * scanned titles and their order, that tapping a row plays that song with the whole list queued
 * and that the service's notification and the media session report it, and that a file handed over
 * by a VIEW intent plays. The audio track runs under the PacedAudioTrack shadow.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.texts;
import static com.prisario.music.activity.Screens.row;
import static com.prisario.music.activity.Screens.resetPlayer;
import static com.prisario.music.activity.Screens.await;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.music.service.MusicPlayService;

import app.player4.AudioController;
import app.widget.MediaSessionManager;
import data.LibraryFixture;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The launcher as the program starts it: the library scan runs on a folder of audio files, the
 * songs tab lists them, and a tapped song plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        resetLibrary();
        resetPlayer();
        // A new process: the first screen runs the start-up setup (and the library scan) again.
        AppHolder.getInstance().setInitialized(false);
        // A subfolder under Music; all three songs share the Pop genre.
        File folder = new File(temp.getRoot(), "Music/Mix");
        wav(folder, "Alpha.wav", 70, "Ann", "One", "Pop");
        wav(folder, "Bravo.wav", 70, "Ann", "One", "Pop");
        wav(folder, "Charlie.wav", 70, "Bob", "Two", "Pop");
        installMedia(temp.getRoot());
    }

    private View start(Intent intent) {
        // Without an intent the screen starts as from the launcher; either way the component is
        // set to the main screen, so an intent carrying only an action and data still opens it.
        Intent launch = intent == null ? new Intent(Intent.ACTION_MAIN) : intent;
        launch.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return controller.get().getWindow().getDecorView();
    }

    @After
    public void tearDown() throws Exception {
        resetPlayer();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theLauncherListsTheScannedSongs() throws Exception {
        View root = start(null);
        await("songs listed", () -> texts(root, R.id.music_item_title).size() == 3);
        // The three songs are listed in title order.
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), texts(root, R.id.music_item_title));
    }

    @Test
    public void aTappedSongPlays() throws Exception {
        View root = start(null);
        await("songs listed", () -> texts(root, R.id.music_item_title).size() == 3);
        View row = row(root, R.id.music_item_title, "Bravo");
        assertNotNull(row);
        row.performClick();
        AudioController player = AudioController.getInstance();
        await("Bravo playing", () -> player.isPlaying() && "Bravo".equals(player.getCurrentMusic().getTitle()));
        // Positions are in milliseconds, so this waits for more than half a second of playback.
        await("position moves", () -> player.getPosition() > 500);
        // Tapping one row queues the whole list of three, not only the tapped song.
        assertEquals(3, player.getMusicList(false).size());

        // The player asked for its service; the system starts it, and its notification and the
        // media session show the song playing.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicPlayService.class.getName(), started.getComponent().getClassName());
        ServiceController<MusicPlayService> serviceController = Robolectric.buildService(MusicPlayService.class, started);
        // Runs onCreate and then onStartCommand with flags 0 and start id 1.
        MusicPlayService service = serviceController.create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Bravo", notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString());
        // The host's media-session service keeps nothing, so what the session was handed is read
        // from the session itself.
        Object session = field(MediaSessionCompat.class, "mImpl").get(MediaSessionManager.getInstance().getMediaSession());
        MediaMetadataCompat metadata = (MediaMetadataCompat) field(session.getClass(), "mMetadata").get(session);
        PlaybackStateCompat state = (PlaybackStateCompat) field(session.getClass(), "mPlaybackState").get(session);
        assertEquals("Bravo", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state.getState());
        // Destroyed here since the tear-down only handles the activity.
        serviceController.destroy();
    }

    /**
     * Searches the class and then each superclass for a declared field of that name and makes the
     * first one found accessible; throws NoSuchFieldException only after the whole chain has none.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Test
    public void aSongOpenedFromAnotherAppPlays() throws Exception {
        // Scanned before launch, so the library already holds the file the intent points at.
        LibraryFixture.scan();
        File song = new File(temp.getRoot(), "Music/Mix/Charlie.wav");
        // A file Uri with an audio MIME type, as another app would send it.
        start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/wav"));
        AudioController player = AudioController.getInstance();
        await("Charlie playing", () -> player.isPlaying() && "Charlie".equals(player.getCurrentMusic().getTitle()));
    }
}
