/*
 * Sets up three WAV songs and marks the first two deleted by setting their state to 0 and saving
 * them. It reaches the bin by clicking its row in SettingActivity and launching the intent that
 * started. One test restores a song and checks it moves from the bin back to set -1. The other
 * deletes a song's file through the confirm dialog and checks it is gone from disk and from both
 * sets. titles() reads sets -1 and -15 so library and bin contents can be compared by title and
 * order.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.button;
import static com.prisario.music.activity.Screens.row;
import static com.prisario.music.activity.Screens.texts;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import data.MusicDataManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The deleted-music bin, opened from its settings row: songs deleted without their files are
 * listed here, and can be restored to the library or have their files deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDeletedMusicTest {
    @Rule
    public Screens.FreshLibrary temp = new Screens.FreshLibrary();

    private MusicDataManager manager;
    /**
     * Shared between setUp and the tests: b is the second song's file, checked for deletion, and
     * root is the bin's decor view searched for rows.
     */
    private File b;
    private View root;
    private ActivityDeletedMusic screen;

    /** Songs a, b, c; a and b deleted without their files, as DeleteAction leaves them. */
    @Before
    public void setUp() throws Exception {
        File folder = new File(temp.getRoot(), "Music/Mix");
        wav(folder, "a.wav", 10, "Ann", "One", "Pop");
        b = wav(folder, "b.wav", 10, "Ann", "One", "Pop");
        wav(folder, "c.wav", 10, "Bob", "Two", "Pop");
        installMedia(temp.getRoot());
        scan();
        manager = MusicDataManager.getInstance();
        // Takes a and b, the first two songs the library lists. They are copied out of the subList
        // view so updateMusics gets a list of its own.
        List<Music> deleted = new ArrayList<>(manager.getMusicList(new MusicSet(-1)).subList(0, 2));
        for (Music m : deleted) {
            // State 0 is the value these songs carry in the bin; updateMusics below writes it to
            // the library.
            m.setState(0);
        }
        manager.updateMusics(deleted);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.preference_deleted_music).performClick();
        screen = Robolectric.buildActivity(ActivityDeletedMusic.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        root = screen.getWindow().getDecorView();
        // Both a and b must be on screen before any test clicks a row.
        await("bin listed", () -> texts(root, R.id.music_item_title).size() == 2);
    }

    /**
     * Collects titles in the set's list order, so the equality checks in the tests also check that
     * order.
     */
    private List<String> titles(int setId) {
        List<String> titles = new ArrayList<>();
        for (Music m : manager.getMusicList(new MusicSet(setId))) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    @Test
    public void restoringASongBringsItBackToTheLibrary() throws Exception {
        assertEquals("Batch edit", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        // Clicking a row selects it for the toolbar action below; restore then acts on a alone.
        row(root, R.id.music_item_title, "a").performClick();
        screen.findViewById(R.id.restore_deleted_music).performClick();

        await("the bin lists b only", () -> texts(root, R.id.music_item_title).equals(List.of("b")));
        assertEquals(List.of("a", "c"), titles(-1));
        // Set -15 is what these tests read as the bin: a has left it and b stays.
        assertEquals(List.of("b"), titles(-15));
    }

    @Test
    public void deletingFromTheBinDeletesTheFileAfterConfirming() throws Exception {
        row(root, R.id.music_item_title, "b").performClick();
        screen.findViewById(R.id.delete_source_file).performClick();
        // The file survives until the dialog's Delete button is pressed.
        assertTrue(b.exists());
        button(ShadowDialog.getLatestDialog(), screen.getString(R.string.delete)).performClick();

        await("the bin lists a only", () -> texts(root, R.id.music_item_title).equals(List.of("a")));
        assertFalse(b.exists());
        assertEquals(List.of("c"), titles(-1));
        assertEquals(List.of("a"), titles(-15));
    }
}
