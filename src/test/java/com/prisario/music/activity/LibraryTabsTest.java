/*
 * Fills a temporary Music folder with three WAV files, two by Ann in the Rock genre and one by Bob
 * in Pop, installs the media stub on it and launches the main screen. Helpers switch tabs by set
 * id and pick a sort option by its text in the sheet that the list header's sort button opens. The
 * tests check a reverse title sort that holds through a rescan, a title sort of playlists, and a
 * genre order that holds across a tab switch.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.later;
import static com.prisario.music.activity.Screens.resetPlayer;
import static com.prisario.music.activity.Screens.row;
import static com.prisario.music.activity.Screens.texts;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static data.LibraryFixture.wav;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ezmusicplayer.demo.R;
import com.prisario.music.view.select.VerticalItemView;

import app.music.MusicPreferences;
import data.MusicDataManager;
import scanner.MusicScanner;
import stubs.media.MediaStoreStub;
import util.AppHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * The library tabs of the launcher: each can be sorted from its list header, and a list shows a
 * new order or a rescan's songs at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class LibraryTabsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private File folder;
    private MediaStoreStub media;

    @Before
    public void setUp() throws Exception {
        // Sort choices and the open tab are kept in the preferences, which outlive a test.
        MusicPreferences.getInstance().getPreferences().edit().clear().commit();
        resetLibrary();
        resetPlayer();
        AppHolder.getInstance().setInitialized(false);
        folder = new File(temp.getRoot(), "Music");
        wav(folder, "Alpha.wav", 70, "Ann", "One", "Rock");
        wav(folder, "Bravo.wav", 70, "Ann", "One", "Rock");
        wav(folder, "Charlie.wav", 70, "Bob", "Two", "Pop");
        // Kept so a test can rescan the folder after adding a file to it.
        media = installMedia(temp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        resetPlayer();
        if (controller != null) {
            // Pausing, stopping and destroying in that order takes the activity down, so it is
            // gone before the next test starts.
            controller.pause().stop().destroy();
        }
        MusicPreferences.getInstance().getPreferences().edit().clear().commit();
    }

    private View start() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        return controller.get().getWindow().getDecorView();
    }

    /**
     * Clicks every tab whose set id equals type; with no match nothing is clicked. The looper is
     * idled afterwards, so the switch has run before the caller reads the list. In these tests 3
     * is the genre tab and 4 the playlists tab, as their awaited titles show.
     */
    private void selectTab(View root, int type) {
        ViewGroup tabs = root.findViewById(R.id.main_tab_group);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((VerticalItemView) tabs.getChildAt(i)).getSetId() == type) {
                tabs.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list header's sort button and the option with that text in the sort sheet. */
    private void sortBy(View root, int option) {
        root.findViewById(R.id.music_item_sort_by).performClick();
        // Idling lets the sort sheet appear, so the latest dialog is that sheet.
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        later();
        row(sheet, R.id.menu_item_text, root.getContext().getString(option)).performClick();
    }

    @Test
    public void theSongsTabShowsANewOrderAndARescanAtOnce() throws Exception {
        View root = start();
        await("songs listed", () -> texts(root, R.id.music_item_title).size() == 3);
        sortBy(root, R.string.sort_title_reverse);
        await("Z to A", () -> texts(root, R.id.music_item_title).equals(List.of("Charlie", "Bravo", "Alpha")));

        // Delta is added after the sort was chosen; it must show first, so the rescan both reaches
        // the list and keeps the Z to A order.
        wav(folder, "Delta.wav", 70, "Bob", "Two", "Pop");
        media.rescan();
        MusicScanner.getInstance().scan();
        await("rescanned song listed", () -> texts(root, R.id.music_item_title).equals(List.of("Delta", "Charlie", "Bravo", "Alpha")));
    }

    @Test
    public void thePlaylistsTabShowsANewOrderAtOnce() throws Exception {
        View root = start();
        await("songs listed", () -> texts(root, R.id.music_item_title).size() == 3);
        MusicDataManager.getInstance().createPlaylist("Road");
        MusicDataManager.getInstance().createPlaylist("Calm");
        // Created as Road then Calm, so the title sort below has to swap them.
        selectTab(root, 4);
        // Six titles in all; after sorting, the two created playlists are checked as rows 4 and 5.
        await("playlists listed", () -> texts(root, R.id.music_item_title).size() == 6);
        sortBy(root, R.string.sort_title);
        await("A to Z", () -> texts(root, R.id.music_item_title).subList(4, 6).equals(List.of("Calm", "Road")));
    }

    @Test
    public void everySetTabCanBeSortedAndTheGenreOrderHolds() throws Exception {
        View root = start();
        // The loop ends on tab 3, so the genre list is the one shown afterwards.
        for (int tab : new int[]{1, 2, 3}) {
            selectTab(root, tab);
            await("sort button of tab " + tab, () -> {
                View sort = root.findViewById(R.id.music_item_sort_by);
                return sort != null && sort.isShown();
            });
        }
        // Before any genre sort is chosen the genres show as Pop, Rock.
        await("genres listed", () -> texts(root, R.id.music_item_title).equals(List.of("Pop", "Rock")));
        sortBy(root, R.string.sort_track_number);
        // Rock has two songs and Pop one, so this option puts Rock first.
        await("most songs first", () -> texts(root, R.id.music_item_title).equals(List.of("Rock", "Pop")));

        // Leaving for tab 0 and coming back must still show the chosen order, not the name order.
        selectTab(root, 0);
        selectTab(root, 3);
        await("order kept", () -> texts(root, R.id.music_item_title).equals(List.of("Rock", "Pop")));
    }
}
