/*
 * Writes four wav files, three by Ann on album One and c by Bob on album Two, into a fresh
 * library. It scans them and restores the AudioController before each test, running under the
 * PacedAudioTrack shadow. albumOne opens ActivityAlbumMusic through its launch method and waits
 * until three rows are listed. The first test presses shuffle and waits until the player is
 * playing past position 300, then checks the queue holds exactly album One's songs. The second
 * opens a song's menu dialog, picks share, and reads the shared content URI back to compare it
 * with the file's bytes.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.restoredPlayer;
import static com.prisario.music.activity.Screens.row;
import static com.prisario.music.activity.Screens.texts;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;

import app.dialog3.MusicMenuDialog;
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
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The album screen: opened for one album it lists that album's songs only, "shuffle all" plays
 * them shuffled, and a song shared from its menu can be read by the receiving app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class ActivityAlbumMusicTest {
    @Rule
    public Screens.FreshLibrary temp = new Screens.FreshLibrary();

    private AudioController player;
    private File a;

    @Before
    public void setUp() throws Exception {
        // Audio read permission is granted before the screen opens and before anything asks for
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        File folder = new File(temp.getRoot(), "Music");
        // Only a's File is kept, because the share test compares the shared bytes with it.
        a = wav(folder, "a.wav", 20, "Ann", "One", "Pop");
        wav(folder, "b.wav", 20, "Ann", "One", "Pop");
        wav(folder, "c.wav", 20, "Bob", "Two", "Pop");
        // d is on album One but written after c, so the expected "a, b, d" shows c being skipped.
        wav(folder, "d.wav", 20, "Ann", "One", "Pop");
        installMedia(temp.getRoot());
        scan();
        player = restoredPlayer();
    }

    /** Album One's screen, opened from another screen as the app's album links do. */
    private ActivityAlbumMusic albumOne() {
        // The Intent launch starts is captured from a caller and replayed into the built screen,
        // so the screen gets the extras launch puts there.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAlbumMusic.launch(caller, MusicDataManager.getInstance().findMusicSet(-5, "One"), false, false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityAlbumMusic screen = Robolectric.buildActivity(ActivityAlbumMusic.class, intent).setup().get();
        // Songs load asynchronously, so the screen is returned only once three titles show.
        await("album songs listed", () -> texts(screen.findViewById(R.id.recyclerview), R.id.music_item_title).size() == 3);
        return screen;
    }

    @Test
    public void anAlbumListsItsSongsOnlyAndShuffleAllPlaysThemShuffled() {
        ActivityAlbumMusic screen = albumOne();
        View list = screen.findViewById(R.id.recyclerview);
        assertEquals(List.of("a", "b", "d"), texts(list, R.id.music_item_title));
        // Shuffle is off before the click, so the shuffle mode checked later comes from the click.
        assertFalse(player.getPlayMode().isShuffle());

        screen.findViewById(R.id.menu_shuffle).performClick();
        await("playing", () -> player.isPlaying() && player.getPosition() > 300);
        assertTrue(player.getPlayMode().isShuffle());
        // A TreeSet makes the comparison independent of the shuffled queue order.
        Set<String> queued = new TreeSet<>();
        for (Object music : player.getMusicList(false)) {
            queued.add(((Music) music).getTitle());
        }
        assertEquals(Set.of("a", "b", "d"), queued);
        // The song being played must come from the album's queue.
        assertTrue(queued.contains(player.getCurrentMusic().getTitle()));
    }

    @Test
    public void aSongSharedFromItsMenuCanBeReadBack() throws Exception {
        ActivityAlbumMusic screen = albumOne();
        // Finds the row titled "a" and clicks its menu button, which opens MusicMenuDialog.
        row(screen.findViewById(R.id.recyclerview), R.id.music_item_title, "a").findViewById(R.id.music_item_menu).performClick();
        View menu = Screens.fragment(screen, MusicMenuDialog.class).getDialog().getWindow().getDecorView();
        clickRow(menu, screen.getString(R.string.dlg_share_music));

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The chooser wraps the share Intent in EXTRA_INTENT, and that Intent's EXTRA_STREAM holds
        // the shared URI.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // Reading through the content resolver proves the receiving app can open the URI and gets
        // a.wav byte for byte.
        try (InputStream in = screen.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(Files.readAllBytes(a.toPath()), in.readAllBytes());
        }
    }

    /** Clicks the clickable row holding the text. */
    private static void clickRow(View v, String text) {
        // contentEquals compares any CharSequence, such as styled text. On a match the walk climbs
        // parents until it finds a clickable view. The search then goes on through the remaining
        // siblings, so every row holding the text is clicked.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View item = v;
            while (!item.isClickable()) {
                item = (View) item.getParent();
            }
            item.performClick();
            return;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clickRow(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }
}
