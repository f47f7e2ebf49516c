/*
 * Checks that the music equalizer screen and the effect-group screen set the band levels of the
 * Equalizer the app attaches to the player's audio session, and that a new session manager applies
 * the saved choice again. Each test first plays the one scanned song through a restored player to
 * get a session id. It then drives a screen and reads the levels back from the Equalizer found on
 * that session. The two nested shadows let effect set-up run on this SDK and give that Equalizer a
 * five-band device. setUp and tearDown reset the controller and session-manager singletons, so no
 * player or session carries over between tests.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.restoredPlayer;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.MusicSet;

import app.music.MusicPreferences;
import app.player3.ExoPlayerCore;
import app.player4.AudioController;
import audio.AudioSessionManager;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Optional;

/**
 * The music equalizer and effect-group screens: turning the equalizer on and picking a preset (or
 * tapping an effect group) sets the band levels of the Equalizer on the playing session, and the
 * choice is applied again after the app restarts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PacedAudioTrack.class, ActivityEqualizerTest.DeviceEffect.class,
        ActivityEqualizerTest.FiveBandDevice.class})
public class ActivityEqualizerTest {
    // Holds the Music folder that setUp writes the test song into.
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // An empty library before the song is written, so the scan finds only this one song.
        resetLibrary();
        wav(new File(temp.getRoot(), "Music"), "a.wav", 20, "Ann", "One", "Pop");
        installMedia(temp.getRoot());
        scan();
        // Clears the saved on/off flag, preset index and band type, so the equalizer starts off
        // and both screens start from their defaults.
        MusicPreferences.getInstance().remove("music_equalizer_enabled", "music_equalizer_preset_index",
                "music_equalizer_band_type");
        // Nulls the private singletons so the next getInstance builds a new controller and session
        // manager; the -1 keeps the player from reusing a session id held from an earlier test.
        reset(AudioController.class, "instance", null);
        reset(AudioSessionManager.class, "instance", null);
        reset(ExoPlayerCore.class, "sessionId", -1);
    }

    @After
    public void tearDown() throws Exception {
        // Releases the player before its instance is dropped, so its playback and session end with
        // the test.
        AudioController.getInstance().release();
        reset(AudioController.class, "instance", null);
        reset(AudioSessionManager.class, "instance", null);
    }

    @Test
    public void aPresetPickedWithTheEqualizerOnSetsTheSessionBandsAndSurvivesARestart() throws Exception {
        // Playback must already be running, since the equalizer is looked up by the session it
        // opened.
        int session = playingSession();
        ActivityEqualizer screen = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        // sessionEqualizer throws when none is found, so this also checks that an equalizer was
        // attached when playback started, but left off.
        assertFalse(sessionEqualizer(session).getEnabled());
        // The switch comes first: the preset is chosen while the equalizer is on, as the test name
        // requires.
        screen.findViewById(R.id.equalizer_toggle_switch).performClick();
        screen.findViewById(R.id.equalizer_effect_name).performClick();
        ListPopupWindow presets = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        // Position 2 in the popup shows entry 1 of equalizer_preset_names, as the label check
        // below asserts, so the popup's rows run one ahead of that array.
        presets.performItemClick(2);
        // Runs the work the click posted on the main looper before the levels are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Band levels in millibels, one per band of FiveBandDevice; all lie inside its -1500..1500
        // range.
        short[] expected = {500, 300, -200, 400, 400};
        Equalizer fx = sessionEqualizer(session);
        assertTrue(fx.getEnabled());
        assertArrayEquals(expected, bandLevels(fx));
        assertEquals(screen.getResources().getStringArray(R.array.equalizer_preset_names)[1],
                ((TextView) screen.findViewById(R.id.equalizer_effect_name)).getText().toString());

        // The app starts again: a new manager gets the player's session and applies the choice.
        reset(AudioSessionManager.class, "instance", null);
        // Passing the old session id to the new manager is what makes it build a new Equalizer
        // from the saved preferences.
        AudioSessionManager.getInstance().setAudioSessionId(session);
        Equalizer restarted = sessionEqualizer(session);
        // sessionEqualizer keeps the last match, so a different instance here proves the levels
        // came from the restart and not from the first equalizer.
        assertTrue(restarted != fx && restarted.getEnabled());
        assertArrayEquals(expected, bandLevels(restarted));
    }

    @Test
    public void aTappedEffectGroupTurnsTheEqualizerOnWithItsPreset() throws Exception {
        int session = playingSession();
        ActivityEffectGroup screen = Robolectric.buildActivity(ActivityEffectGroup.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.effect_group_recycle_view);
        // Grid position 2 must give the same five levels as popup item 2 on the equalizer screen.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Equalizer fx = sessionEqualizer(session);
        assertTrue(fx.getEnabled());
        assertArrayEquals(new short[]{500, 300, -200, 400, 400}, bandLevels(fx));
        // Selection moves to the tapped cell; position 1 is checked to be clear as well.
        assertTrue(grid.findViewHolderForAdapterPosition(2).itemView.isSelected());
        assertFalse(grid.findViewHolderForAdapterPosition(1).itemView.isSelected());
    }

    @Test
    public void theEffectGroupVolumeBarKeepsTheListStillWhileDragged() {
        ActivityEffectGroup screen = Robolectric.buildActivity(ActivityEffectGroup.class).setup().get();
        // False means the volume seek bar asked the list not to intercept its press, so a drag on
        // the bar cannot scroll the list.
        assertFalse(Screens.scrollerMayTakeTheDrag(screen.findViewById(R.id.effect_group_volume_seek),
                screen.findViewById(R.id.effect_group_recycle_view)));
    }

    /**
     * Plays the library's song and returns the session the player opened.
     */
    private static int playingSession() throws Exception {
        // Waits until the saved queue has been restored, so setMusicList is not overwritten by
        // that restore.
        AudioController player = restoredPlayer();
        // MusicSet(-1) asks the data manager for a song list; the queue starts at index 0, the
        // only song.
        player.setMusicList(new ArrayList<>(MusicDataManager.getInstance().getMusicList(new MusicSet(-1))), 0);
        await("playing", player::isPlaying);
        int session = AudioSessionManager.getInstance().getSessionId();
        // A zero or negative id means no session was opened; the id goes into the failure message.
        assertTrue("session " + session, session > 0);
        return session;
    }

    // Returns the equalizer on that session, failing the test when there is none.
    private static Equalizer sessionEqualizer(int session) {
        Equalizer found = null;
        // Goes through every effect Robolectric has recorded, on every session.
        for (AudioEffect effect : ShadowAudioEffect.getAudioEffects()) {
            // Only an Equalizer whose shadow reports this session id counts.
            if (effect instanceof Equalizer && ((ShadowAudioEffect) Shadow.extract(effect)).getAudioSession() == session) {
                // No break: a later match replaces an earlier one, which lets the restart check
                // see the newly made equalizer.
                found = (Equalizer) effect;
            }
        }
        if (found == null) {
            throw new AssertionError("no equalizer on session " + session);
        }
        return found;
    }

    // Reads one level per band in band order, e.g. five shorts for FiveBandDevice.
    private static short[] bandLevels(Equalizer fx) {
        short[] levels = new short[fx.getNumberOfBands()];
        for (short band = 0; band < levels.length; band++) {
            levels[band] = fx.getBandLevel(band);
        }
        return levels;
    }

    // Sets a private static field through reflection; an int field takes the boxed -1 unboxed.
    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The device's effect engine: Robolectric's AudioEffect shadow sets effects up only through
     * API 29, so on this SDK the set-up is passed on to it here.
     */
    @Implements(AudioEffect.class)
    public static class DeviceEffect extends ShadowAudioEffect {
        /**
         * Handles the longer native_setup signature of newer SDKs.
         */
        @Implementation
        protected int native_setup(Object effect, String type, String uuid, int priority, int session, int deviceType,
                String deviceAddress, int[] id, Object[] desc, Parcel attributionSource, boolean probe) {
            // Forwards to the shadow's shorter set-up, leaving out the device type, address and
            // probe flag and passing null as its last argument.
            return native_setup(effect, type, uuid, priority, session, id, desc, null);
        }
    }

    /**
     * A device equalizer with five bands at 60, 230, 910, 3600 and 14000 Hz and levels of
     * -15..15 dB and no presets of its own.
     */
    @Implements(Equalizer.class)
    public static class FiveBandDevice extends DeviceEffect {
        /**
         * Centre frequencies in Hz, indexed by band number.
         */
        private static final int[] CENTER_HZ = {60, 230, 910, 3600, 14000};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // Equalizer reads parameters in native byte order, so the key is read and each answer
            // is written in that order; duplicate() leaves the caller's buffer position as it was.
            ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
            // Four bytes: enough for two shorts (the level range) or one int (a centre frequency).
            ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            switch (key.getInt(0)) {
                case Equalizer.PARAM_NUM_BANDS:
                    // The band count goes back as a single short, 5.
                    return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, (short) 5));
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, (short) 0));
                case Equalizer.PARAM_LEVEL_RANGE:
                    // Lowest then highest level in millibels, i.e. -15 dB and +15 dB.
                    return Optional.of(value.putShort(0, (short) -1500).putShort(2, (short) 1500));
                case Equalizer.PARAM_CENTER_FREQ:
                    // The second int of the key is the band index, and Equalizer reports centre
                    // frequencies in milliHertz, e.g. band 2 gives 910 * 1000 = 910000.
                    return Optional.of(value.putInt(0, CENTER_HZ[key.getInt(4)] * 1000));
                default:
                    // Any other parameter gets the shadow's own default.
                    return super.getDefaultParameter(parameter);
            }
        }
    }
}
