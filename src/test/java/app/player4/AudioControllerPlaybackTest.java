package app.player4;

import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.dialog2.PlayerCallback;
import data.BackgroundTask;
import data.MusicDataManager;
import focus.AudioFocusManager;
import focus.FocusRequester;
import skin.Theme;
import stubs.media.PacedAudioTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays songs of a scanned library through AudioController, with ExoPlayer decoding the WAV files
 * (PCM goes straight to the audio sink, so no codec is needed) and PacedAudioTrack playing them
 * at their real rate by the test clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class AudioControllerPlaybackTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Recorder recorder = new Recorder();
    private List<Music> songs;

    @Before
    public void setUp() throws Exception {
        resetLibrary();
        File folder = new File(temp.getRoot(), "Music/Mix");
        wav(folder, "a.wav", 20, "Ann", "One", "Pop");
        wav(folder, "b.wav", 20, "Ann", "One", "Pop");
        wav(folder, "c.wav", 20, "Bob", "Two", "Pop");
        installMedia(temp.getRoot());
        scan();
        songs = MusicDataManager.getInstance().getMusicList(new MusicSet(-1));
        assertEquals(List.of("a", "b", "c"), titles(songs));
        resetController();
    }

    @After
    public void tearDown() throws Exception {
        AudioController controller = currentController();
        if (controller != null) {
            controller.removeListener(recorder);
            controller.release();
        }
        resetController();
    }

    @Test
    public void aSongPlaysAndItsPositionMoves() {
        AudioController controller = startController();
        controller.setMusicList(new ArrayList<>(songs), 0);
        await("playing", () -> recorder.playing && controller.isPlaying());
        assertEquals("a", controller.getCurrentMusic().getTitle());
        await("position past 500 ms", () -> controller.getPosition() > 500);
        int first = controller.getPosition();
        await("position moved on", () -> controller.getPosition() > first + 500);
        assertTrue(recorder.lastPosition > 0);
        assertEquals("a", controller.getCurrentMusic().getTitle());
    }

    @Test
    public void pauseNextAndPreviousMoveThroughTheQueue() {
        AudioController controller = startController();
        controller.setMusicList(new ArrayList<>(songs), 0);
        await("playing", () -> recorder.playing);

        controller.pause();
        await("paused", () -> !recorder.playing && !controller.isPlaying());
        int pausedAt = controller.getPosition();
        idle(1500);
        assertEquals(pausedAt, controller.getPosition());

        controller.playNext();
        assertEquals("b", controller.getCurrentMusic().getTitle());
        assertEquals(1, controller.getQueueIndex());
        assertEquals("b", recorder.lastMusic.getTitle());
        await("playing b", () -> recorder.playing && controller.getPosition() > 300);

        controller.playNext();
        assertEquals("c", controller.getCurrentMusic().getTitle());
        controller.previous();
        assertEquals("b", controller.getCurrentMusic().getTitle());
        controller.previous();
        assertEquals("a", controller.getCurrentMusic().getTitle());
        // The default mode repeats the list, so previous from the first song wraps to the last.
        controller.previous();
        assertEquals("c", controller.getCurrentMusic().getTitle());
        await("playing c", () -> recorder.playing && controller.isPlaying() && controller.getPosition() > 300);
    }

    @Test
    public void aStopWithResetSilencesThePlayerAtTheStart() {
        AudioController controller = startController();
        controller.setMusicList(new ArrayList<>(songs), 0);
        await("position past 500 ms", () -> controller.getPosition() > 500);
        controller.stop(true);
        await("stopped", () -> !recorder.playing && !controller.isPlaying());
        idle(1500);
        assertTrue("position " + controller.getPosition(), controller.getPosition() < 300);
    }

    @Test
    public void afterAShortFocusLossPlayAsksForTheFocusAgain() {
        AudioController controller = startController();
        controller.setMusicList(new ArrayList<>(songs), 0);
        await("position past 300 ms", () -> controller.getPosition() > 300);
        AudioFocusManager.getInstance().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        await("paused", () -> !recorder.playing);
        int pausedAt = controller.getPosition();
        shadowOf(FocusRequester.getAudioManager()).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        controller.play();
        idle(1500);
        assertEquals(pausedAt, controller.getPosition());
    }

    @Test
    public void removingASongQueuedTwiceBeforeTheCurrentOneKeepsTheCurrentOne() {
        AudioController controller = startController();
        Music a = songs.get(0);
        controller.setMusicList(new ArrayList<>(List.of(a, songs.get(1), a, songs.get(2))), 3);
        controller.removeMusics(List.of(a));
        assertEquals(List.of("b", "c"), titles(controller.getMusicList(false)));
        assertEquals("c", controller.getCurrentMusic().getTitle());
    }

    @Test
    public void theLastSongAndPositionComeBackOnTheNextStart() throws Exception {
        AudioController controller = startController();
        controller.setMusicList(new ArrayList<>(songs), 1);
        await("playing b", () -> recorder.playing && controller.getPosition() > 300);
        controller.seekTo(7000, false);
        await("past 7 s", () -> controller.getPosition() >= 7000);
        controller.pause();
        await("paused", () -> !recorder.playing);
        int savedAt = controller.getPosition();
        assertTrue(savedAt >= 7000);
        flushDatabase();

        // The app starts again: a new controller restores the queue, the song and the position.
        controller.removeListener(recorder);
        controller.release();
        resetController();
        Recorder second = new Recorder();
        AudioController restarted = AudioController.getInstance();
        restarted.addListener(second);
        await("restored", () -> restarted.prepared);
        assertEquals(List.of("a", "b", "c"), titles(restarted.getMusicList(false)));
        assertEquals("b", restarted.getCurrentMusic().getTitle());
        assertEquals(1, restarted.getQueueIndex());
        assertFalse(restarted.isPlaying());
        assertTrue("position " + restarted.getPosition() + " saved " + savedAt,
                Math.abs(restarted.getPosition() - savedAt) < 300);

        restarted.play();
        await("playing again", () -> second.playing && restarted.isPlaying());
        await("playing on from the saved place", () -> restarted.getPosition() > savedAt + 300);
        assertEquals("b", restarted.getCurrentMusic().getTitle());
        restarted.removeListener(second);
    }

    private AudioController startController() {
        AudioController controller = AudioController.getInstance();
        await("queue restored", () -> controller.prepared);
        controller.addListener(recorder);
        return controller;
    }

    /**
     * Waits for the condition while letting the main looper (and the fake clock the players'
     * threads schedule by) move on in 10 ms steps.
     */
    private static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                AudioController controller = AudioController.getInstance();
                throw new AssertionError("timed out waiting for: " + what + " (song " + controller.getCurrentMusic().getTitle()
                        + " at " + controller.getPosition() + " ms, playing " + controller.isPlaying() + ")");
            }
            idle(10);
        }
    }

    private static void idle(long millis) {
        for (long done = 0; done < millis; done += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the database thread has written what was queued so far (the saved queue).
     */
    private static void flushDatabase() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundTask.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static AudioController currentController() throws Exception {
        Field field = AudioController.class.getDeclaredField("instance");
        field.setAccessible(true);
        return (AudioController) field.get(null);
    }

    private static void resetController() throws Exception {
        Field field = AudioController.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    /**
     * Records what the controller tells its listeners.
     */
    private static final class Recorder implements PlayerCallback {
        volatile boolean playing;
        volatile Music lastMusic;
        volatile int lastPosition;

        @Override
        public void onPlayingChanged(boolean isPlaying) {
            playing = isPlaying;
        }

        @Override
        public void onMusicChanged(Music music) {
            lastMusic = music;
        }

        @Override
        public void onPlayListChanged() {
        }

        @Override
        public void onDataChanged(Object obj) {
        }

        @Override
        public void applyTheme(Theme theme) {
        }

        @Override
        public void onPlayModeChanged() {
        }

        @Override
        public void onPositionChanged(int position) {
            lastPosition = position;
        }
    }
}
