/*
 * Builds a library of twenty songs, Alpha to Tango, and opens the main screen on tab 0, where the
 * song list sits beside its letter index bar. Once the bar is laid out, the first listed title
 * must be Alpha and no row may show Tango yet. A down and up touch at the bar's bottom edge must
 * then scroll the list until a Tango row is bound. tearDown resets the player and runs the
 * activity through pause, stop and destroy.
 */
package com.prisario.music.view.index;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.resetPlayer;
import static com.prisario.music.activity.Screens.texts;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.MainActivity;

import app.music.MusicPreferences;
import stubs.media.PacedAudioTrack;
import util.AppHolder;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The songs tab's letter index: sorted by title, the list gets a section a first letter, and
 * touching the last letter scrolls the list down to its song.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class RecyclerIndexControllerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() throws Exception {
        resetPlayer();
        // controller is assigned inside the test, so tearDown relies on the test having built the
        // activity.
        controller.pause().stop().destroy();
    }

    @Test
    public void touchingALetterScrollsToItsFirstSong() throws Exception {
        resetLibrary();
        resetPlayer();
        AppHolder.getInstance().setInitialized(false);
        // Tab 0 is chosen before MainActivity is built, and the song list and index bar are then
        // looked up on that screen.
        MusicPreferences.getInstance().setMainTabIndex(0);
        // The twenty names start with twenty different letters, A through T, and are already in
        // title order. The bar's last letter is therefore T, and its only song is Tango.
        String[] names = {"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot", "Golf", "Hotel", "India",
                "Juliett", "Kilo", "Lima", "Mike", "November", "Oscar", "Papa", "Quebec", "Romeo", "Sierra", "Tango"};
        File folder = new File(temp.getRoot(), "Music");
        for (String name : names) {
            wav(folder, name + ".wav", 20, "Ann", "One", "Pop");
        }
        installMedia(temp.getRoot());
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible();
        View root = controller.get().getWindow().getDecorView();
        RecyclerIndexBar bar = root.findViewById(R.id.recyclerview_index);
        // Both visibility and a positive height are awaited, because the touch coordinates below
        // come from the bar's size.
        await("index shown", () -> bar.getVisibility() == View.VISIBLE && bar.getHeight() > 0);
        assertEquals("Alpha", texts(root, R.id.music_item_title).get(0));
        // Tango missing from the bound rows shows that the list starts at the top with its last
        // song off screen.
        assertFalse(texts(root, R.id.music_item_title).contains("Tango"));

        long now = SystemClock.uptimeMillis();
        // y = height - 1 is the bar's last pixel row, where the last letter lies, and x is its
        // middle. Both events share one timestamp.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() - 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() - 1, 0));
        // Queued work is idled once, then the test polls until a row titled Tango is bound.
        shadowOf(Looper.getMainLooper()).idle();
        await("scrolled to T", () -> texts(root, R.id.music_item_title).contains("Tango"));
    }
}
