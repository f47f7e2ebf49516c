/*
 * Scans one song a by Ann on album Blue and opens the tag editor with it passed as KEY_MUSIC. A
 * blank title is saved first and must leave the screen open and the stored title unchanged. It
 * then saves a padded title, a new artist and a new album. After the screen finishes it reads the
 * song and the album and artist sets back from the library.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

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
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Editing a song's tags: the edited title, artist and album are saved to the library, where the
 * lists and the album and artist sets show them.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityEditTagsTest {
    @Rule
    public Screens.FreshLibrary temp = new Screens.FreshLibrary();

    @Before
    public void setUp() throws Exception {
        wav(new File(temp.getRoot(), "Music"), "a.wav", 10, "Ann", "Blue", "Jazz");
        installMedia(temp.getRoot());
        scan();
    }

    @Test
    public void savedTagsShowInTheLibraryAndAnEmptyTitleIsNotSaved() throws Exception {
        MusicDataManager manager = MusicDataManager.getInstance();
        Music song = manager.getMusicList(new MusicSet(-1)).get(0);
        // Passing a Music object as an extra requires Music to be Parcelable or Serializable.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEditTags.class).putExtra("KEY_MUSIC", song);
        ActivityEditTags screen = Robolectric.buildActivity(ActivityEditTags.class, intent).setup().get();
        EditText title = screen.findViewById(R.id.edit_tags_title);
        assertEquals("a", title.getText().toString());
        assertEquals("Ann", ((EditText) screen.findViewById(R.id.edit_tags_artist)).getText().toString());

        title.setText("  ");
        screen.findViewById(R.id.edit_tags_save).performClick();
        // Gives any queued work from the blank save a chance to run before checking that nothing
        // changed.
        Screens.later();
        assertFalse(screen.isFinishing());
        assertEquals("a", manager.getMusic(song.getId()).getTitle());

        // Surrounding spaces are trimmed: " Dawn " is stored as "Dawn".
        title.setText(" Dawn ");
        ((EditText) screen.findViewById(R.id.edit_tags_artist)).setText("Zed");
        ((EditText) screen.findViewById(R.id.edit_tags_album)).setText("Gold");
        screen.findViewById(R.id.edit_tags_save).performClick();
        await("saved and closed", screen::isFinishing);

        // get(0) is the same song, since the library holds only one.
        Music saved = manager.getMusicList(new MusicSet(-1)).get(0);
        assertEquals("Dawn", saved.getTitle());
        assertEquals("Zed", saved.getArtist());
        assertEquals("Gold", saved.getAlbum());
        // Set type -5 is looked up by album name and -4 by artist name: Gold now counts the song
        // and Blue counts none.
        assertEquals(1, manager.findMusicSet(-5, "Gold").getMusicCount());
        assertEquals(0, manager.findMusicSet(-5, "Blue").getMusicCount());
        assertEquals(1, manager.findMusicSet(-4, "Zed").getMusicCount());
    }
}
