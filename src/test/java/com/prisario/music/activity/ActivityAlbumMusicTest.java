package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.restoredPlayer;
import static com.prisario.music.activity.Screens.resetPlayer;
import static com.prisario.music.activity.Screens.texts;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;

import app.player4.AudioController;
import data.MusicDataManager;
import stubs.media.PacedAudioTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The album screen: opened for one album it lists that album's songs only, and "shuffle all"
 * plays them shuffled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class ActivityAlbumMusicTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private AudioController player;

    @Before
    public void setUp() throws Exception {
        resetLibrary();
        resetPlayer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        File folder = new File(temp.getRoot(), "Music");
        wav(folder, "a.wav", 20, "Ann", "One", "Pop");
        wav(folder, "b.wav", 20, "Ann", "One", "Pop");
        wav(folder, "c.wav", 20, "Bob", "Two", "Pop");
        wav(folder, "d.wav", 20, "Ann", "One", "Pop");
        installMedia(temp.getRoot());
        scan();
        player = restoredPlayer();
    }

    @After
    public void tearDown() throws Exception {
        resetPlayer();
    }

    @Test
    public void anAlbumListsItsSongsOnlyAndShuffleAllPlaysThemShuffled() {
        // Opened from another screen, as the app's album links do.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAlbumMusic.launch(caller, MusicDataManager.getInstance().findMusicSet(-5, "One"), false, false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityAlbumMusic screen = Robolectric.buildActivity(ActivityAlbumMusic.class, intent).setup().get();
        View list = screen.findViewById(R.id.recyclerview);
        await("album songs listed", () -> texts(list, R.id.music_item_title).size() == 3);
        assertEquals(List.of("a", "b", "d"), texts(list, R.id.music_item_title));
        assertFalse(player.getPlayMode().isShuffle());

        screen.findViewById(R.id.menu_shuffle).performClick();
        await("playing", () -> player.isPlaying() && player.getPosition() > 300);
        assertTrue(player.getPlayMode().isShuffle());
        Set<String> queued = new TreeSet<>();
        for (Object music : player.getMusicList(false)) {
            queued.add(((Music) music).getTitle());
        }
        assertEquals(Set.of("a", "b", "d"), queued);
        assertTrue(queued.contains(player.getCurrentMusic().getTitle()));
    }
}
