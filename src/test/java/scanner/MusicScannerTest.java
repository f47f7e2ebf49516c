package scanner;

import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.music.MusicPreferences;
import data.MusicDataManager;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.media.MediaStoreStub;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicScannerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File music;

    @Before
    public void setUp() throws Exception {
        resetLibrary();
        // Tracks go under Music, but installMedia is given the temp root, so sibling folders such
        // as Ringtones are seen too.
        music = new File(temp.getRoot(), "Music");
    }

    private static List<Music> allTracks() {
        return MusicDataManager.getInstance().getMusicList(new MusicSet(-1));
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music m : musics) {
            titles.add(m.getTitle());
        }
        // Sorted, so the comparisons do not depend on the order the library returns tracks in.
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void scanningAFolderOfAudioFillsTheLibrary() throws Exception {
        File first = wav(music, "First Song.wav", 10, "Ann", "Blue", "Jazz");
        wav(new File(music, "More"), "Second Song.wav", 12, "Bob", "Red", "Rock");
        installMedia(temp.getRoot());

        scan();

        List<Music> tracks = allTracks();
        assertEquals(List.of("First Song", "Second Song"), titles(tracks));
        Music song = findByTitle(tracks, "First Song");
        assertEquals(first.getAbsolutePath(), song.getPath());
        // The 10 passed to wav comes back as a 10000 ms duration.
        assertEquals(10000, song.getDuration());
        assertEquals(first.length(), song.getSize());
        assertEquals("Ann", song.getArtist());
        assertEquals("Blue", song.getAlbum());
        assertEquals("Jazz", song.getGenre());
        // The stored date drops the milliseconds: for example, a lastModified of 1234567 becomes
        // 1234000.
        assertEquals(first.lastModified() / 1000 * 1000, song.getDate());
        assertTrue(song.isValid());
    }

    @Test
    public void theFiltersLeaveOutSmallShortAndRingtoneFiles() throws Exception {
        wav(music, "Long.wav", 10, null, null, null);
        wav(music, "Tiny.wav", 2, null, null, null);
        wav(music, "Short.wav", 6, 16000, null, null, null);
        wav(new File(temp.getRoot(), "Ringtones"), "Bell.wav", 10, null, null, null);
        installMedia(temp.getRoot());
        MusicPreferences preferences = MusicPreferences.getInstance();
        // With an 8000 ms limit, the 2 s Tiny and 6 s Short files fall below it, and Bell sits in
        // a Ringtones folder, so only Long remains.
        preferences.setExcludeMusicByDuration(true);
        preferences.setExcludeMusicDuration(8000);
        preferences.setExcludeRingtone(true);

        scan();
        assertEquals(List.of("Long"), titles(allTracks()));

        // Turning the filters off brings the files back at the next scan.
        preferences.setExcludeMusicBySize(false);
        preferences.setExcludeMusicByDuration(false);
        preferences.setExcludeRingtone(false);
        scan();
        // With the filters off, all four files come back at the next scan.
        assertEquals(List.of("Bell", "Long", "Short", "Tiny"), titles(allTracks()));
    }

    @Test
    public void aRescanKeepsWhatTheUserChangedAndDropsTracksWhoseFileIsGone() throws Exception {
        wav(music, "Keep.wav", 10, null, null, null);
        File gone = wav(music, "Gone.wav", 10, null, null, null);
        MediaStoreStub media = installMedia(temp.getRoot());
        scan();
        MusicDataManager manager = MusicDataManager.getInstance();
        Music keep = findByTitle(allTracks(), "Keep");
        Music goneMusic = findByTitle(allTracks(), "Gone");
        // Both tracks go into set 1 before the edits, so the rescan's effect on set membership can
        // be checked.
        manager.addToPlaylist(List.of(keep, goneMusic), new MusicSet(1));
        keep.setTitle("Renamed");
        keep.setLyricPath("/lyrics/keep.lrc");
        // The new title and lyric path are stored in the library, not in the file, so the rescan
        // must keep them instead of rereading the tags.
        manager.updateMusic(keep);

        assertTrue(gone.delete());
        scan();

        List<Music> tracks = allTracks();
        // Gone's file was deleted, so only the edited track remains, still under its new title.
        assertEquals(List.of("Renamed"), titles(tracks));
        assertEquals("/lyrics/keep.lrc", tracks.get(0).getLyricPath());
        assertTrue(tracks.get(0).isFavorite());
        // Set 1 now holds one entry, the deleted track having left it.
        assertEquals(1, manager.getMusicList(new MusicSet(1)).size());

        // The provider forgetting the file too changes nothing more; a hidden track stays hidden.
        media.rescan();
        // Hiding the track takes it out of the list that allTracks reads, but set -14 still lists
        // it.
        manager.setMusicHidden(tracks.get(0), true);
        scan();
        assertTrue(allTracks().isEmpty());
        assertEquals(List.of("Renamed"), titles(manager.getMusicList(new MusicSet(-14))));
        assertFalse(manager.getMusicList(new MusicSet(-16)).isEmpty());
    }

    @Test
    public void aFileOpenedByUriJoinsTheLibraryWithoutTheFilters() throws Exception {
        // A 1 s file is left out of the scan, so the library is empty before scanUri runs.
        wav(music, "Tiny.wav", 1, null, null, null);
        installMedia(temp.getRoot());
        scan();
        assertTrue(allTracks().isEmpty());

        Context context = RuntimeEnvironment.getApplication();
        Uri uri;
        // The provider's first row gives the id, which is appended to the audio content URI.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        }

        Music scanned = MusicScanner.getInstance().scanUri(context, uri);

        assertEquals("Tiny", scanned.getTitle());
        // The track opened by URI is now stored, and its path maps back to the same id.
        assertEquals(scanned.getId(), MusicDataManager.getInstance().getMusicIdByPath(scanned.getPath()));
    }

    private static Music findByTitle(List<Music> musics, String title) {
        for (Music m : musics) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        // A missing title fails the test with the title in the message, instead of returning null.
        throw new AssertionError("no track " + title);
    }
}
