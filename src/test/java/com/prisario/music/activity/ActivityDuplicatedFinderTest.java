/*
 * Creates a.wav, a byte-for-byte copy named "a copy.wav" with a modification time one minute
 * later, and an unrelated b.wav, then scans them. The finder screen must list exactly a and a
 * copy. The test selects, deletes and confirms in the CommonDialog. It then checks the copy's file
 * and library entry are gone while a and b remain.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.fragment;
import static com.prisario.music.activity.Screens.texts;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.MusicSet;

import app.dialog3.CommonDialog;
import data.MusicDataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The duplicate finder (Settings -> Find duplicate songs): it hashes each song's file through the
 * media provider, lists files with the same bytes, and deletes the later copies.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDuplicatedFinderTest {
    @Rule
    public Screens.FreshLibrary temp = new Screens.FreshLibrary();

    @Test
    public void theLaterCopyOfASongIsFoundAndDeletedWithItsFile() throws Exception {
        File folder = new File(temp.getRoot(), "Music/Mix");
        File a = wav(folder, "a.wav", 10, "Ann", "One", "Pop");
        File copy = new File(folder, "a copy.wav");
        Files.copy(a.toPath(), copy.toPath());
        // Sixty thousand ms later makes the copy the newer file, the one the delete is expected to
        // remove.
        copy.setLastModified(a.lastModified() + 60000);
        wav(folder, "b.wav", 10, "Bob", "One", "Pop");
        installMedia(temp.getRoot());
        scan();

        ActivityDuplicatedFinder screen = Robolectric.buildActivity(ActivityDuplicatedFinder.class).setup().get();
        View root = screen.getWindow().getDecorView();
        // b has other bytes and is not listed; only the matching pair is.
        await("the copies listed", () -> texts(root, R.id.music_item_title).equals(List.of("a", "a copy")));
        screen.findViewById(R.id.duplicate_select).performClick();
        screen.findViewById(R.id.duplicate_delete).performClick();
        CommonDialog dialog = fragment(screen, CommonDialog.class);
        // The dialog's extra row is clicked before OK; the assertions below expect the copy's file
        // itself to be removed from disk.
        dialog.getView().findViewById(R.id.dialog_commen_extra_layout).performClick();
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();

        await("the copy deleted", () -> !copy.exists() && texts(root, R.id.music_item_title).isEmpty());
        assertTrue(a.exists());
        // -1 is what getMusicIdByPath gives for a path the library no longer holds.
        assertEquals(-1, MusicDataManager.getInstance().getMusicIdByPath(copy.getAbsolutePath()));
        // Two songs are left: a and b.
        assertEquals(2, MusicDataManager.getInstance().getMusicList(new MusicSet(-1)).size());
    }
}
