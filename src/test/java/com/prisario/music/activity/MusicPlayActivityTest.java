package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.restoredPlayer;
import static com.prisario.music.activity.Screens.resetPlayer;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.MusicSet;

import app.player4.AudioController;
import data.MusicDataManager;
import playmode.ModeStyleUtil;
import playmode.PlayMode;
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
import java.util.ArrayList;

/**
 * The full player screen: its play/pause, next and play-mode buttons drive the player, and its
 * title, artist and times follow the song playing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class MusicPlayActivityTest {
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
        wav(folder, "b.wav", 20, "Bob", "Two", "Pop");
        wav(folder, "c.wav", 20, "Cid", "Six", "Pop");
        installMedia(temp.getRoot());
        scan();
        player = restoredPlayer();
    }

    @After
    public void tearDown() throws Exception {
        resetPlayer();
    }

    @Test
    public void theButtonsDriveThePlayerAndTheScreenFollowsTheSong() {
        player.setMusicList(new ArrayList<>(MusicDataManager.getInstance().getMusicList(new MusicSet(-1))), 0);
        await("playing a", () -> player.isPlaying() && player.getPosition() > 300);
        MusicPlayActivity screen = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        TextView title = screen.findViewById(R.id.music_play_title);
        TextView time = screen.findViewById(R.id.music_play_curr_time);
        ImageView playPause = screen.findViewById(R.id.music_play_play_pause);
        assertEquals("a", title.getText().toString());
        assertEquals("Ann", ((TextView) screen.findViewById(R.id.music_play_artist)).getText().toString());
        assertEquals("00:20", ((TextView) screen.findViewById(R.id.music_play_total_time)).getText().toString());
        assertTrue("shown playing", playPause.isSelected());
        // The current time moves on with playback.
        await("time at 00:02", () -> "00:02".equals(time.getText().toString()));

        playPause.performClick();
        await("paused and shown paused", () -> !player.isPlaying() && !playPause.isSelected());
        playPause.performClick();
        await("playing again and shown playing", () -> player.isPlaying() && playPause.isSelected());

        screen.findViewById(R.id.music_play_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b", player.getCurrentMusic().getTitle());
        assertEquals("b", title.getText().toString());
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.music_play_artist)).getText().toString());
        await("b playing from its start", () -> player.isPlaying() && "00:01".equals(time.getText().toString()));

        // The play-mode button moves the player to the next mode and shows that mode's icon.
        ImageView mode = screen.findViewById(R.id.music_play_mode);
        PlayMode before = player.getPlayMode();
        mode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PlayMode after = player.getPlayMode();
        assertEquals((before.getStyle() + 1) % PlayMode.STYLE_COUNT, after.getStyle());
        assertEquals(ModeStyleUtil.getModeIcon(after), shadowOf(mode.getDrawable()).getCreatedFromResId());
    }
}
