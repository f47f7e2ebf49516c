package app.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicPreferencesTest {

    @Test
    public void aWrittenPreferenceIsReadBackUnderItsKey() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        preferences.setMusicProgress(42, 1500);
        assertArrayEquals(new int[]{42, 1500}, preferences.getMusicProgress());
        assertEquals("42&1500", preferences.getPreferences().getString("preference_music_progress", null));

        preferences.putString("preference_music_progress", "42");
        assertArrayEquals(new int[]{-1, 0}, preferences.getMusicProgress());

        preferences.setDeskLrcSize(20);
        assertEquals(20, preferences.getDeskLrcSize());
        preferences.remove("preference_desk_lrc_size");
        assertEquals(16, preferences.getDeskLrcSize());
    }
}
