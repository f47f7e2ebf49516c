/*
 * Checks the folder screen end to end: two folders with one song each are scanned, the screen
 * lists the folders, a tapped folder lists its song, and two back presses first collapse an
 * expanded player panel and then return to the folder list. Waiting goes through Screens.await,
 * and the panel's slide is run to its end by settle, since no frames are drawn that would move it.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.row;
import static com.prisario.music.activity.Screens.texts;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ezmusicplayer.demo.R;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * The folder screen: it opens on the folder that holds the music, a tapped folder lists its
 * songs, and back first closes an open player panel, then goes up a folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMusicDirectoryTest {
    /**
     * Gives an empty library and a new player before the test, and a released player after it.
     */
    @Rule
    public Screens.FreshLibrary temp = new Screens.FreshLibrary();

    /** Runs the panel's slide to its end, as the frames drawn meanwhile would; its state then. */
    private static Object settle(SlidingUpPanelLayout panel) {
        // At most 100 steps of 16 ms, about 1.6 s of clock; the loop stops as soon as the panel
        // leaves DRAGGING.
        for (int i = 0; i < 100 && Screens.field(panel, "state") == SlidingUpPanelLayout.PanelState.DRAGGING; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Without drawing, computeScroll is what moves the panel one step and finally changes
            // its state.
            panel.computeScroll();
        }
        return Screens.field(panel, "state");
    }

    @Test
    public void aTappedFolderListsItsSongsAndBackClosesThePanelBeforeGoingUp() throws Exception {
        // Two folders, so the list shows more than the one folder that is opened.
        wav(new File(temp.getRoot(), "Music/Jazz"), "a.wav", 10, "Ann", "One", "Jazz");
        wav(new File(temp.getRoot(), "Music/Rock"), "d.wav", 10, "Bob", "Two", "Rock");
        installMedia(temp.getRoot());
        scan();

        ActivityMusicDirectory screen = Robolectric.buildActivity(ActivityMusicDirectory.class).setup().get();
        View root = screen.getWindow().getDecorView();
        // Folders are listed by name, Jazz before Rock.
        await("folders listed", () -> texts(root, R.id.music_item_title).equals(List.of("Jazz", "Rock")));
        row(root, R.id.music_item_title, "Jazz").performClick();
        await("Jazz listed", () -> texts(root, R.id.music_item_title).equals(List.of("a.wav")));

        SlidingUpPanelLayout panel = screen.findViewById(R.id.main_sliding_up_panel);
        panel.expand();
        // The panel must end fully expanded before back is tested.
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, settle(panel));
        screen.onBackPressed();
        // The first back only collapses the panel; the song list stays on Jazz.
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, settle(panel));
        assertEquals(List.of("a.wav"), texts(root, R.id.music_item_title));

        screen.onBackPressed();
        // Only the second back goes up to the folder list.
        await("folders listed again", () -> texts(root, R.id.music_item_title).equals(List.of("Jazz", "Rock")));
    }
}
