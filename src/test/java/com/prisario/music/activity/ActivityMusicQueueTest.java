/*
 * Robolectric test of ActivityMusicQueue with three scanned 20-second songs, run with
 * PacedAudioTrack as a shadow. The player from Screens.restoredPlayer is handed the whole library
 * starting at b, and only then is the screen opened and checked for its titles, playing mark and
 * toolbar counter. A row tap and two removals through the row menu follow, and after each step
 * both the screen and the player's own queue are compared. Waiting goes through Screens.await,
 * which keeps polling the given condition.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.restoredPlayer;
import static com.prisario.music.activity.Screens.row;
import static com.prisario.music.activity.Screens.texts;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.dialog3.MusicActionDialog;
import app.player4.AudioController;
import data.MusicDataManager;
import stubs.media.PacedAudioTrack;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The play queue screen: it lists the player's queue with the playing song marked, a tapped row
 * plays, and removing a song through its row menu takes it out of the player's queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class ActivityMusicQueueTest {
    /**
     * Screens.FreshLibrary supplies the temporary root that the Music folder is created under.
     */
    @Rule
    public Screens.FreshLibrary temp = new Screens.FreshLibrary();

    /**
     * The restored player, set in setUp and driven directly by the test.
     */
    private AudioController player;

    @Before
    public void setUp() throws Exception {
        // Grants READ_MEDIA_AUDIO on the shadow application before the scan and the player are set
        // up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        File folder = new File(temp.getRoot(), "Music");
        wav(folder, "a.wav", 20, "Ann", "One", "Pop");
        wav(folder, "b.wav", 20, "Bob", "Two", "Pop");
        wav(folder, "c.wav", 20, "Cid", "Six", "Pop");
        installMedia(temp.getRoot());
        scan();
        player = restoredPlayer();
    }

    @Test
    public void theQueueMarksThePlayingSongPlaysATappedRowAndDropsARemovedSong() {
        // Index 1 of the list a, b, c makes b the starting song. The list is copied into a new
        // ArrayList rather than passing the manager's list itself.
        player.setMusicList(new ArrayList<>(MusicDataManager.getInstance().getMusicList(new MusicSet(-1))), 1);
        // Position above 300 ms means b has actually been playing for a while, not just queued.
        await("playing b", () -> player.isPlaying() && player.getPosition() > 300);
        ActivityMusicQueue screen = Robolectric.buildActivity(ActivityMusicQueue.class).setup().get();
        View root = screen.getWindow().getDecorView();
        await("queue listed", () -> texts(root, R.id.music_item_title).size() == 3);
        assertEquals(List.of("a", "b", "c"), texts(root, R.id.music_item_title));
        assertTrue(playingMark(row(root, R.id.music_item_title, "b")));
        assertFalse(playingMark(row(root, R.id.music_item_title, "a")));
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // "(2/3)" is b's one-based place in a queue of three.
        assertTrue(toolbar.getTitle().toString().endsWith("(2/3)"));

        // A tapped row plays, and the mark moves to it.
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Waits for pending adapter updates and layout to settle before the tap, so the click
        // reaches a laid-out row.
        await("list laid out", () -> !list.hasPendingAdapterUpdates() && !list.isLayoutRequested());
        row(root, R.id.music_item_title, "a").performClick();
        await("a playing and marked", () -> player.isPlaying() && "a".equals(player.getCurrentMusic().getTitle())
                && playingMark(row(root, R.id.music_item_title, "a")));
        assertFalse(playingMark(row(root, R.id.music_item_title, "b")));
        // After the tap the counter reads "(1/3)", since a is first of three.
        assertTrue(toolbar.getTitle().toString().endsWith("(1/3)"));

        // A song that is not playing: it leaves the queue, and a plays on.
        remove(screen, row(root, R.id.music_item_title, "c"));
        await("c gone from the screen", () -> texts(root, R.id.music_item_title).equals(List.of("a", "b")));
        assertEquals(List.of("a", "b"), titles(player.getMusicList(false)));
        assertEquals("a", player.getCurrentMusic().getTitle());
        assertTrue(player.isPlaying());
        // Removing c leaves a first of two, so the counter becomes "(1/2)".
        assertTrue(toolbar.getTitle().toString().endsWith("(1/2)"));

        // The playing song: the player moves on to the song still queued, which the screen marks.
        remove(screen, row(root, R.id.music_item_title, "a"));
        await("a gone from the screen", () -> texts(root, R.id.music_item_title).equals(List.of("b")));
        assertEquals(List.of("b"), titles(player.getMusicList(false)));
        assertEquals("b", player.getCurrentMusic().getTitle());
        await("b playing and marked", () -> player.isPlaying() && player.getPosition() > 300
                && playingMark(row(root, R.id.music_item_title, "b")));
        assertTrue(toolbar.getTitle().toString().endsWith("(1/1)"));
    }

    /** Opens the row's menu and picks "remove from queue". */
    private static void remove(ActivityMusicQueue screen, View row) {
        Screens.later();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        await("list laid out", () -> !list.hasPendingAdapterUpdates() && !list.isLayoutRequested());
        // Tapping the row's menu button and idling the main looper lets the song menu dialog
        // appear in the fragment manager.
        row.findViewById(R.id.music_item_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = null;
        // Each fragment is checked, and the last MusicActionDialog found is kept as the menu.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof MusicActionDialog) {
                menu = (DialogFragment) f;
            }
        }
        if (menu == null) {
            throw new AssertionError("no song menu shown");
        }
        // The menu entry is looked up by its text inside the dialog window's own view tree, not
        // the activity's.
        View sheet = menu.getDialog().getWindow().getDecorView();
        row(sheet, R.id.menu_item_text, screen.getString(R.string.remove_from_queue_2)).performClick();
        // Idles again so the removal started by the click runs on the main looper before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A row counts as marked only when the state view is visible and the duration is gone; either
     * alone does not count.
     */
    private static boolean playingMark(View row) {
        return row.findViewById(R.id.music_item_state).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.music_item_duration).getVisibility() == View.GONE;
    }

    /**
     * Keeps queue order, so the asserted lists also check the order of the remaining songs.
     */
    private static List<String> titles(List<?> musics) {
        List<String> out = new ArrayList<>();
        for (Object music : musics) {
            out.add(((Music) music).getTitle());
        }
        return out;
    }
}
