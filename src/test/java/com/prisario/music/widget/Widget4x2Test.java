/*
 * Checks the 4x2 widget against a restored player holding three songs: a, b and c by Ann, Bob and
 * Cid. setUp rebuilds the library, empties the widget class's static update records and saves
 * random off with loop all. It then clears the player and takes a restored one. The test starts
 * playback at a, creates a widget through Robolectric's AppWidgetManager shadow and clicks its
 * play and next buttons, reading the title, index and artist texts after each step. Playing state
 * and shown text are checked through await, because both change asynchronously.
 */
package com.prisario.music.widget;

import static com.prisario.music.activity.Screens.resetPlayer;
import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.restoredPlayer;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.MusicSet;

import app.player4.AudioController;
import data.MusicDataManager;
import mode.PlayModeHelper;
import playmode.PlayMode;
import stubs.media.PacedAudioTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * The 4x2 home-screen widget: its play/pause and next buttons drive the player, and it shows the
 * song the player is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class Widget4x2Test {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private AudioController player;

    @Before
    public void setUp() throws Exception {
        resetLibrary();
        File folder = new File(temp.getRoot(), "Music");
        wav(folder, "a.wav", 20, "Ann", "One", "Pop");
        wav(folder, "b.wav", 20, "Bob", "Two", "Pop");
        wav(folder, "c.wav", 20, "Cid", "Six", "Pop");
        installMedia(temp.getRoot());
        scan();
        // updateWidgetRecords is a static map on BaseAppWidget, and it is emptied through
        // reflection before each test.
        Field records = BaseAppWidget.class.getDeclaredField("updateWidgetRecords");
        records.setAccessible(true);
        ((Map<?, ?>) records.get(null)).clear();
        // Random off with loop all is saved before the player is restored, and the test expects
        // next from a to land on b.
        PlayModeHelper.save(PlayMode.of(PlayMode.RANDOM_OFF, PlayMode.LOOP_ALL));
        resetPlayer();
        // The player is restored only after the play mode is saved and the old player is cleared.
        player = restoredPlayer();
    }

    @After
    public void tearDown() throws Exception {
        resetPlayer();
    }

    @Test
    public void theButtonsDriveThePlayerAndTheWidgetShowsItsSong() {
        player.setMusicList(new ArrayList<>(MusicDataManager.getInstance().getMusicList(new MusicSet(-1))), 0);
        await("playing a", () -> player.isPlaying() && player.getPosition() > 300);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // createWidget inflates widget_4x2 and returns the id used to fetch the widget's current
        // view.
        int id = widgets.createWidget(Widget4x2.class, R.layout.widget_4x2);
        // The title is polled because text returns null while the widget has no view yet;
        // "a".equals handles that case.
        await("a shown", () -> "a".equals(text(widgets, id, R.id.widget_tv_small_music_title)));
        // The index reads "position / count", counting from one, so a as the first of three shows
        // "1 / 3".
        assertEquals("1 / 3", text(widgets, id, R.id.widget_tv_small_music_index));

        // getViewFor is called again for each click, so every click goes to the view from the
        // latest update.
        widgets.getViewFor(id).findViewById(R.id.btnPlay).performClick();
        await("paused", () -> !player.isPlaying());
        widgets.getViewFor(id).findViewById(R.id.btnPlay).performClick();
        await("playing again", () -> player.isPlaying());
        assertEquals("a", player.getCurrentMusic().getTitle());

        widgets.getViewFor(id).findViewById(R.id.btnNext).performClick();
        // After one looper idle the current song must already be b, but playback and the widget
        // text still need waits.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b", player.getCurrentMusic().getTitle());
        await("b playing", () -> player.isPlaying() && player.getPosition() > 300);
        await("b shown", () -> "b".equals(text(widgets, id, R.id.widget_tv_small_music_title)));
        assertEquals("2 / 3", text(widgets, id, R.id.widget_tv_small_music_index));
        assertEquals("Bob \u2022 Two", text(widgets, id, R.id.widget_tv_small_music_artist));
    }

    /**
     * Returns null when the widget has no view, so callers compare with a literal's equals instead
     * of calling methods on the result.
     */
    private static String text(ShadowAppWidgetManager widgets, int id, int viewId) {
        View view = widgets.getViewFor(id);
        return view == null ? null : ((TextView) view.findViewById(viewId)).getText().toString();
    }
}
