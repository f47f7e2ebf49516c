/*
 * Drives the video player screen and the screens it opens through taps, swipes, pinches, keys and
 * menu rows, and checks the player, window and stored data each change. setUp builds a fresh
 * database holding two one-minute videos, a and b, in a Movies folder. Most tests call play, which
 * queues both videos, opens the screen on a and waits until playback runs. The touch helpers build
 * MotionEvents and move the clock in between, and awaits let the database thread and main looper
 * run until a condition holds. VideoController is a singleton, so resetPlayer releases it before
 * and after each test.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;

import app.db.MediaDao;
import app.db.VideoLibraryTest;
import app.db.helper.DatabaseHelper;
import app.dialog.VideoToAudioDialog;
import app.equalizer.VolumeController;
import app.playback.VideoController;
import app.video.list.PlayerMenuFragment;
import app.video.overlay.BrightnessOverlay;
import com.prisario.music.activity.Screens;
import stubs.media.PlaybackParamsMediaPlayer;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.prisario.music.activity.Screens.await;

/**
 * The video player screen as a folder's video opens it. The host has no video decoder: the
 * device's media player stands in with a one-minute length for every file, and plays in step
 * with the clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackParamsMediaPlayer.class)
public class VideoPlayActivityTest {
    /**
     * Holds the Movies folder that the videos and any subtitle files are written to.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The two scanned videos, a then b, as inserted in setUp and queued by play.
     */
    private List<MediaItem> videos;
    /**
     * Kept so tearDown can take the screen through destroy when a test opened it.
     */
    private ActivityController<VideoPlayActivity> screen;

    /** A new, empty video library. */
    static void freshLibrary() throws Exception {
        // The app holder is set up before the database is touched again.
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // Nulls the database manager singleton so the next access opens a new one.
        Field field = Class.forName("app.db.DatabaseManager").getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        // Then deletes the file, so the new manager starts from an empty database.
        RuntimeEnvironment.getApplication().deleteDatabase(DatabaseHelper.NAME);
    }

    @Before
    public void setUp() throws Exception {
        freshLibrary();
        // External storage is mounted so the screenshot can be saved under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        resetPlayer();
        // Every file gets a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        File movies = temp.newFolder("Movies");
        videos = new ArrayList<>();
        // Both videos are scanned with a one-minute length, matching the duration the media player
        // reports.
        videos.add(VideoLibraryTest.scanned(movies, "a.mp4", 1, 60000));
        videos.add(VideoLibraryTest.scanned(movies, "b.mp4", 2, 60000));
        // insertItems must succeed, or no test has a queue to play.
        assertTrue(MediaDao.insertItems(videos));
    }

    @After
    public void tearDown() throws Exception {
        // A screen that is already finishing, as after the pop-up test, is not taken through the
        // lifecycle again.
        if (screen != null && !screen.get().isFinishing()) {
            screen.pause().stop().destroy();
        }
        resetPlayer();
    }

    private static void resetPlayer() throws Exception {
        Field field = VideoController.class.getDeclaredField("instance");
        field.setAccessible(true);
        VideoController previous = (VideoController) field.get(null);
        if (previous != null) {
            // The floating window is released before the player itself.
            previous.releaseFloating();
            previous.release();
        }
        field.set(null, null);
    }

    /** Opens the player on the first video, as a tap on it in its folder does. */
    private VideoPlayActivity play() {
        // Queues both videos with a current, as a tap in the folder does, before the screen
        // starts.
        VideoController.getInstance().setMusicAtWithState(videos, videos.get(0), 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        // Tells the screen to start playing as it opens.
        intent.putExtra("KEY_AUTO_PLAY", true);
        screen = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        // The screen is only used once the player reports it is playing.
        await("playing", () -> VideoController.getInstance().isPlaying());
        return screen.get();
    }

    private static void tap(View view) {
        // performClick would run the listener even on a hidden view, so visibility is checked
        // first.
        assertTrue(view.isShown());
        view.performClick();
        // Runs what the click posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        List<String> texts = Screens.texts(root, id);
        // Exactly one shown view with that id is expected.
        assertEquals(1, texts.size());
        return texts.get(0);
    }

    private static void later(long ms) {
        // Moves the clock on and runs everything due by then on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Fingers at the given points (x, y pairs); the first one pressed first. */
    private static void touch(View view, long downTime, int action, float... points) {
        // Two floats per finger: e.g. four values give two pointers.
        int count = points.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the order of the points, so the first pair is pointer 0.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[2 * i];
            coords[i].y = points[2 * i + 1];
        }
        // All events of one gesture share downTime; the event time is the current clock, and the
        // source marks them as touchscreen events.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties,
                coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        // dispatchTouchEvent sends the event through the view's touch handling as a real touch
        // would.
        view.dispatchTouchEvent(event);
        // The event is recycled once it has been delivered.
        event.recycle();
    }

    /** One finger from (x, y) by (dx, dy) in four moves. */
    private static void swipe(View view, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        // Four moves 20 ms apart, each a quarter further: for dy = -100 they reach y - 25, -50,
        // -75 and -100.
        for (int i = 1; i <= 4; i++) {
            later(20);
            touch(view, down, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4);
        }
        // The finger lifts at the end point of the swipe.
        touch(view, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void tapAt(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        // Down and up at the same point with no clock move between them.
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        touch(view, down, MotionEvent.ACTION_UP, x, y);
    }

    /** A tap on the picture shows the controls when they are hidden. */
    private static void showControls(VideoPlayActivity activity) {
        // Only taps when the controls are hidden.
        if (!activity.findViewById(R.id.video_controls_bottom).isShown()) {
            // The point (100, 100) lies on the picture surface.
            tapAt(activity.findViewById(R.id.surface_overlay_view), 100, 100);
            // Moves the clock 400 ms so the tap's handling runs before the controls are used.
            later(400);
        }
    }

    @Test
    public void theControlsPlayStepSeekAndOpenTheirPanels() {
        VideoPlayActivity activity = play();
        View root = activity.getWindow().getDecorView();
        View surface = activity.findViewById(R.id.surface_overlay_view);
        View controls = activity.findViewById(R.id.video_controls_bottom);
        // The controls start hidden when the screen opens.
        assertFalse(controls.isShown());
        tapAt(surface, 100, 100);
        later(400);
        assertTrue(controls.isShown());
        // The title shows the file name without its extension.
        assertEquals("a", text(root, R.id.video_controls_title));

        tap(activity.findViewById(R.id.video_controls_play));
        // The play button pauses a running video.
        await("paused", () -> !VideoController.getInstance().isPlaying());

        // Dragging the seek bar shows the frame preview, and the drop seeks there.
        View bar = activity.findViewById(R.id.video_controls_seekbar);
        long down = SystemClock.uptimeMillis();
        // Pressed at the middle of the bar, which for a 60 s video means 30 s, so the preview
        // shows 00:30.
        touch(bar, down, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        assertTrue(text(root, R.id.video_frame_text).startsWith("00:30"));
        touch(bar, down, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f);
        // The drop seeks to about 30 s; up to 1 s off is allowed.
        await("seeked", () -> Math.abs(VideoController.getInstance().getPosition() - 30000) < 1000);
        // The frame preview goes away once the finger lifts.
        assertTrue(Screens.texts(root, R.id.video_frame_text).isEmpty());

        // The screenshot (here the video's frame at the play position, as the host's screen has
        // no picture) shows to be saved as a picture. The stand-in decoder has a frame every ms.
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        for (int ms = 0; ms <= 60000; ms++) {
            // The frame key is in microseconds, so ms * 1000L; one frame at every millisecond
            // means any play position finds one.
            ShadowMediaMetadataRetriever.addFrame(videos.get(0).getPath(), ms * 1000L, frame);
        }
        // The controls may have hidden since the last tap, so they are shown again before each
        // control is used.
        showControls(activity);
        tap(activity.findViewById(R.id.video_controls_capture));
        // The save button only exists once the screenshot view is shown.
        await("screenshot", () -> activity.findViewById(R.id.video_capture_save) != null);
        tap(activity.findViewById(R.id.video_capture_save));
        File shots = new File(Environment.getExternalStorageDirectory(), "DCIM/Screenshots");
        // Exactly one file in DCIM/Screenshots under external storage.
        await("screenshot saved", () -> shots.list() != null && shots.list().length == 1);

        showControls(activity);
        tap(activity.findViewById(R.id.video_controls_subtitle));
        // With no subtitle file beside the video, the subtitle panel shows the "none" title.
        assertEquals(activity.getString(R.string.video_subtitle_none), text(root, R.id.subtitle_title));
        // Back closes the subtitle panel before the next control is used.
        activity.onBackPressed();

        showControls(activity);
        tap(activity.findViewById(R.id.video_controls_next));
        // Next plays the second queued video.
        await("next video", () -> "b".equals(VideoController.getInstance().getCurrentItem().getTitle()));

        showControls(activity);
        tap(activity.findViewById(R.id.video_controls_queue));
        // Both queued videos are listed.
        await("queue listed", () -> Screens.texts(root, R.id.item_queue_title).size() == 2);
        Screens.row(root, R.id.item_queue_title, "a").performClick();
        // Tapping a's row plays it again.
        await("first video again", () -> "a".equals(VideoController.getInstance().getCurrentItem().getTitle()));
    }

    @Test
    public void theSpeedPanelSetsThePlayersSpeed() {
        VideoPlayActivity activity = play();
        View root = activity.getWindow().getDecorView();
        showControls(activity);
        // Opens the speed panel.
        tap(activity.findViewById(R.id.video_controls_speed));
        tap(activity.findViewById(R.id.tv_speed3));
        for (int i = 0; i < 10; i++) {
            // Ten steps down from the tv_speed3 choice.
            tap(activity.findViewById(R.id.image_speed_sub));
        }
        // The label reads 1.5X after the ten steps.
        assertEquals("1.5X", text(root, R.id.tv_curr_sp));
        // Exact float equality works here because 1.5 and 1.0 are exact in binary.
        await("played at 1.5", () -> playedSpeed() == 1.5f);
        tap(activity.findViewById(R.id.tv_speed2));
        // A preset button sets the speed straight to 1.0.
        await("played at 1.0", () -> playedSpeed() == 1.0f);
    }

    /** The playback speed of the video player's MediaPlayer. */
    private static float playedSpeed() {
        // Follows the fields player, then source, then mediaPlayer, each looked up on the class of
        // the value before.
        MediaPlayer player = (MediaPlayer) Screens.field(VideoController.getInstance(), "player", "source", "mediaPlayer");
        return player.getPlaybackParams().getSpeed();
    }

    @Test
    public void swipesDoubleTapsPinchesAndTheVolumeKeyShowTheirTips() {
        VideoPlayActivity activity = play();
        View root = activity.getWindow().getDecorView();
        View surface = activity.findViewById(R.id.surface_overlay_view);
        float width = surface.getWidth();
        float height = surface.getHeight();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A known start of 3, so a raise can be measured.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // Paused, so that only the gestures move the play position.
        VideoController.getInstance().togglePlayPause();
        // Waits until paused before any gesture is made.
        await("paused", () -> !VideoController.getInstance().isPlaying());

        // Up on the right half raises the volume, with its tip.
        swipe(surface, width * 3 / 4, height * 3 / 4, 0, -height / 4);
        int raised = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Read after the swipe, so both the raise and the tip use the new value.
        assertTrue(raised > 3);
        // The tip reads the volume label, a colon and the new level.
        assertEquals(activity.getString(R.string.video_cl_volume) + ":" + raised, text(root, R.id.video_play_tip_text));
        // So does the volume key.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(raised + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Lets a second pass before the next gesture.
        later(1000);

        // Up on the left half brightens the window.
        float before = BrightnessOverlay.getScreenBrightness(activity);
        swipe(surface, width / 4, height * 3 / 4, 0, -height / 4);
        // The brightness is checked on the window's attributes.
        assertTrue(activity.getWindow().getAttributes().screenBrightness > before);

        // A double tap on the right half skips 10 s.
        int position = VideoController.getInstance().getPosition();
        // First tap on the right half, then a second press 100 ms later, inside the double-tap
        // time.
        tapAt(surface, width * 3 / 4, height / 2);
        later(100);
        touch(surface, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, width * 3 / 4, height / 2);
        // The skip tip starts with "[+" while the second press is held.
        assertTrue(text(root, R.id.fast_forward_time_text).startsWith("[+"));

        // Sideways seeks, showing the frame preview while the finger moves.
        VideoController.getInstance().seekTo(10000, true);
        // From a quarter of the width, half the width to the right.
        swipe(surface, width / 4, height / 2, width / 2, 0);
        // The seek must carry the position past 30 s, the middle of the one-minute video.
        await("seeked forward", () -> VideoController.getInstance().getPosition() > 60000 / 2);

        // Two fingers moving apart zoom in.
        long down = SystemClock.uptimeMillis();
        touch(surface, down, MotionEvent.ACTION_DOWN, 100, 200);
        // The pointer index in the action's upper bits marks the second finger, index 1, going
        // down at (150, 200), 50 px from the first.
        touch(surface, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 150, 200);
        touch(surface, down, MotionEvent.ACTION_MOVE, 100, 200, 150, 200);
        // The second finger moves to (200, 200): the gap grows from 50 to 100 px, a ratio of 2,
        // shown as 200%.
        touch(surface, down, MotionEvent.ACTION_MOVE, 100, 200, 200, 200);
        assertEquals("200%", text(root, R.id.tv_scale));
        // The second finger lifts before the first.
        touch(surface, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
        touch(surface, down, MotionEvent.ACTION_UP, 100, 200);
        // The scale stays at 2 after both fingers are up.
        assertEquals(2f, activity.getScaleFactor(), 0.01f);
    }

    @Test
    public void theMenuSetsMirrorAspectEqualizerAndTheAbLoop() {
        VideoPlayActivity activity = play();
        View root = activity.getWindow().getDecorView();
        showControls(activity);
        tap(activity.findViewById(R.id.video_controls_more));
        // Waits until the menu fragment is shown before its rows are read.
        Screens.fragment(activity, PlayerMenuFragment.class);

        // The mirror row flips the picture.
        Screens.row(root, R.id.text_player_more_item, activity.getString(R.string.video_cl_mirror)).performClick();
        assertTrue(activity.isFlipped());
        ViewGroup ratios = activity.findViewById(R.id.player_ratio_group);
        // The second ratio button sets display mode 1.
        tap(ratios.getChildAt(1));
        assertEquals(1, activity.getDisplayMode());
        Screens.row(root, R.id.text_player_more_item, activity.getString(R.string.equalizer)).performClick();
        // The equalizer row starts VideoActivityEqualizer, checked through the last started
        // intent.
        assertEquals(VideoActivityEqualizer.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Subtitles closes the menu for the subtitle panel.
        Screens.row(root, R.id.text_player_more_item, activity.getString(R.string.video_subtitle)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The subtitle panel is shown in place of the menu.
        assertEquals(activity.getString(R.string.video_subtitle_none), text(root, R.id.subtitle_title));
        activity.onBackPressed();
        showControls(activity);
        // Opens the menu again for the A-B row.
        tap(activity.findViewById(R.id.video_controls_more));

        // A-B repeat closes the menu and shows the controls, where A and B are set.
        Screens.row(root, R.id.text_player_more_item, activity.getString(R.string.video_player_ab_repeat)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No menu rows are shown, so the menu has closed.
        assertTrue(Screens.texts(root, R.id.text_player_more_item).isEmpty());
        VideoController player = VideoController.getInstance();
        player.seekTo(20000, true);
        // The player is paused, so each seek is awaited before the mark is set.
        await("at 20 s", () -> player.getPosition() >= 20000);
        // A is marked at the current position, about 20 s.
        tap(activity.findViewById(R.id.video_ab_start));
        player.seekTo(30000, true);
        await("at 30 s", () -> player.getPosition() >= 30000);
        tap(activity.findViewById(R.id.video_ab_end));
        assertTrue(player.isAbLoopEnabled());
        // A lies in [20000, 21000) and B in [30000, 31000): the marks come from the position when
        // tapped, which may run slightly past the seek target.
        assertTrue(player.getAbLoopStart() >= 20000 && player.getAbLoopStart() < 21000);
        assertTrue(player.getAbLoopEnd() >= 30000 && player.getAbLoopEnd() < 31000);
        // Once B is set, playback returns to A, so the position drops below 25 s.
        await("looped back to A", () -> player.getPosition() < 25000);
    }

    @Test
    public void theMenuVolumeBarHoldsItsDragAndItsKeysStopAtFullBoost() {
        VideoPlayActivity activity = play();
        showControls(activity);
        tap(activity.findViewById(R.id.video_controls_more));
        Screens.fragment(activity, PlayerMenuFragment.class);
        // False means the menu's volume bar asked the menu's scroll view not to intercept its
        // press.
        assertFalse(Screens.scrollerMayTakeTheDrag(activity.findViewById(R.id.voice_seekbar),
                activity.findViewById(R.id.id_scroll_view)));

        // The bar's upper half is the boost: pressed past its end, the boost stays full.
        for (int i = 0; i < 40; i++) {
            activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        }
        // The boost stops at 1 and does not go past it.
        assertEquals(1f, VolumeController.getInstance().getBoostLevel(), 0.001f);
        for (int i = 0; i < 40; i++) {
            activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        }
        // Forty presses down bring the boost back to 0.
        assertEquals(0f, VolumeController.getInstance().getBoostLevel(), 0.001f);
    }

    @Test
    public void aQueueRowIsDimmedWhileDraggedByItsHandleOnly() {
        // The queue is set without opening the player screen.
        VideoController.getInstance().setMusicAtWithState(videos, videos.get(0), 0);
        VideoMainActivity home = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        // Opens the queue dialog from the home screen.
        home.findViewById(R.id.video_to_audio_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is found inside the dialog fragment's own view.
        RecyclerView list = Screens.fragment(home, VideoToAudioDialog.class).getView().findViewById(R.id.current_list_listview);
        // The second row, b.
        View row = list.findViewHolderForAdapterPosition(1).itemView;

        long down = SystemClock.uptimeMillis();
        // Pressing the drag handle dims the row to 0.6 at once.
        touch(row.findViewById(R.id.current_list_drag), down, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(0.6f, row.getAlpha(), 0.01f);
        // The finger lifts over the list at the row's own height, so the row is dropped where it
        // was.
        touch(list, down, MotionEvent.ACTION_UP, 5, row.getTop() + 5);
        later(1000);
        // A second later the row is back to full opacity.
        assertEquals(1f, row.getAlpha(), 0.01f);
    }

    @Test
    public void thePopUpControlAsksForTheOverlayPermissionThenFloats() {
        VideoPlayActivity activity = play();
        showControls(activity);
        tap(activity.findViewById(R.id.video_controls_float));
        // Without the overlay permission, the float control opens the permission settings for a
        // result.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(10119, asked.requestCode);

        // The permission is granted before the result comes back.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        // Takes the screen through leaving and coming back, as returning from the settings screen
        // does.
        screen.pause().stop().restart().resume();
        // Moves the clock 600 ms so the float work posted meanwhile runs.
        later(600);
        assertTrue(VideoController.getInstance().hasFloatingView());
        await("playing in the window", () -> VideoController.getInstance().getPlaybackState().getMode() == 2);
        // Once the video plays in the floating window, the screen finishes.
        assertTrue(activity.isFinishing());
    }

    /** A subtitle file with one line, written beside the video. */
    private static File subtitle(MediaItem video, String name) throws Exception {
        // Written in the video's own folder, under the given name.
        File subtitle = new File(new File(video.getPath()).getParentFile(), name);
        try (FileOutputStream out = new FileOutputStream(subtitle)) {
            // One SRT cue, from 1 s to 2 s, reading Hello, written as UTF-8.
            out.write("1\n00:00:01,000 --> 00:00:02,000\nHello\n\n".getBytes("UTF-8"));
        }
        return subtitle;
    }

    /** The subtitle list of the video, as the folder's video menu opens it, once it lists b.srt. */
    private static View subtitleList(VideoPlayActivity activity, MediaItem video) {
        // Starts the subtitle list for the given video.
        VideoActivityLyricList.start(activity, video, true);
        // The intent the screen started is taken from Robolectric and used to build that activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        VideoActivityLyricList list = Robolectric.buildActivity(VideoActivityLyricList.class, started).setup().get();
        View listRoot = list.getWindow().getDecorView();
        // Both callers write b.srt, so the list is ready once that name shows.
        await("subtitles listed", () -> Screens.texts(listRoot, R.id.music_item_title).contains("b.srt"));
        return listRoot;
    }

    @Test
    public void aSubtitleChosenForAnotherVideoIsKeptForIt() throws Exception {
        VideoPlayActivity activity = play();
        // b as now stored in the database, not the object queued by play.
        MediaItem other = MediaDao.getMediaItem(videos.get(1).getPath());
        File subtitle = subtitle(other, "b.srt");
        View listRoot = subtitleList(activity, other);
        // b.srt is chosen for b while a is playing.
        Screens.row(listRoot, R.id.music_item_title, "b.srt").performClick();

        // The path is stored on b's database row.
        await("stored for b", () -> subtitle.getPath().equals(MediaDao.getMediaItem(other.getPath()).getSubtitlePath()));
        // The playing video, a, gets no subtitle from this choice.
        assertEquals(null, VideoController.getInstance().getCurrentItem().getSubtitlePath());
        await("queued b takes it", () -> subtitle.getPath().equals(
                ((MediaItem) VideoController.getInstance().getItems(false).get(1)).getSubtitlePath()));
        VideoController.getInstance().playNext();
        await("b plays", () -> "b".equals(VideoController.getInstance().getCurrentItem().getTitle()));
        // b plays with the stored subtitle.
        assertEquals(subtitle.getPath(), VideoController.getInstance().getCurrentItem().getSubtitlePath());
    }

    @Test
    public void aRenamedSubtitleKeepsItsExtension() throws Exception {
        VideoPlayActivity activity = play();
        File subtitle = subtitle(videos.get(1), "b.srt");
        View listRoot = subtitleList(activity, videos.get(1));
        // A long-press opens the subtitle's options dialog.
        Screens.row(listRoot, R.id.music_item_title, "b.srt").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.lyric_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.getCurrentFocus()).setText("c");
        // The OK text is upper-cased before it is matched against the dialog's buttons.
        Screens.button(rename, activity.getString(R.string.ok).toUpperCase()).performClick();
        // The old file is gone once the rename has run.
        await("renamed", () -> !subtitle.exists());
        assertTrue(new File(subtitle.getParentFile(), "c.srt").exists());
        // The extension stays .srt and is not replaced with .lrc.
        assertFalse(new File(subtitle.getParentFile(), "c.lrc").exists());
    }

    @Test
    public void anOffsetChangedJustBeforeTheNextVideoIsStoredForItsVideo() throws Exception {
        // The subtitle is written before the screen opens, so a starts with it.
        subtitle(videos.get(0), "a.srt");
        VideoPlayActivity activity = play();
        View root = activity.getWindow().getDecorView();
        showControls(activity);
        tap(activity.findViewById(R.id.video_controls_subtitle));
        // The panel shows a.srt before the offset is changed.
        await("subtitle shown", () -> "a.srt".equals(text(root, R.id.subtitle_title)));
        // One step up.
        tap(activity.findViewById(R.id.subtitle_offset_plus));
        // The next video starts within the 3 s before the change is saved.
        VideoController.getInstance().playNext();
        // The next video is already playing when the delayed save runs.
        later(3000);
        // The stored offset of 100 belongs to a, the video it was changed for, and not to b.
        await("offset stored for a", () -> MediaDao.getMediaItem(videos.get(0).getPath()).getSubtitleOffset() == 100);
    }
}
