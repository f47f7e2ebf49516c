/*
 * Tests MusicDataManager over a library scanned from four tagged WAV files. setUp resets the
 * library through LibraryFixture, writes the files with artist, album and genre tags, installs the
 * media provider over the temp root, and runs the scan to its end before taking the manager
 * singleton. The tests then read sets by numeric type and edit playlists, play history, hidden
 * folders, track state, lyric offsets and artwork. The titles and names helpers turn results into
 * comparable strings. track looks a title up afresh on every call, so it always reflects the
 * latest database state.
 */
package data;

import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicDataManagerTest {
    /**
     * The root holds the Music tree the scan reads, and it is removed after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The manager is taken only after the scan has ended, so every test sees the four tracks.
     */
    private MusicDataManager manager;
    private File jazz;
    private File rock;

    /**
     * Four tracks: Ann's albums Blue (a, b) and Green (c) in Music/Jazz, Bob's album Red (d) in
     * Music/Rock.
     */
    @Before
    public void setUp() throws Exception {
        // The previous library's database is closed and deleted, and the scan filters are reset,
        // before any file is written.
        resetLibrary();
        jazz = new File(temp.getRoot(), "Music/Jazz");
        rock = new File(temp.getRoot(), "Music/Rock");
        // Each file is 10 s at 8000 bytes a second, so 80000 bytes of audio. That is above the
        // 51200-byte size floor resetLibrary sets, and the duration filter is off.
        wav(jazz, "a.wav", 10, "Ann", "Blue", "Jazz");
        wav(jazz, "b.wav", 10, "Ann", "Blue", "Jazz");
        wav(jazz, "c.wav", 10, "Ann", "Green", "Jazz");
        wav(rock, "d.wav", 10, "Bob", "Red", "Rock");
        // Installing the media provider before scan lets the scan see all four files; scan blocks
        // until the database thread has finished.
        installMedia(temp.getRoot());
        scan();
        manager = MusicDataManager.getInstance();
    }

    /**
     * Keeps the order the manager returned, so assertions also check ordering.
     */
    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music m : musics) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    /**
     * Pairs each set's name with its track count; for example, the album holding a and b gives
     * "Blue:2".
     */
    private static List<String> names(List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        for (MusicSet set : sets) {
            names.add(set.getName() + ":" + set.getMusicCount());
        }
        return names;
    }

    /**
     * This queries the -1 set on every call instead of caching. It throws if no track carries the
     * title.
     */
    private Music track(String title) {
        for (Music m : manager.getMusicList(new MusicSet(-1))) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        throw new AssertionError("no track " + title);
    }

    /**
     * Each listing comes back in name order with its track count. Ann holds a, b and c, so she
     * counts 3, and folder sets are named by absolute path.
     */
    @Test
    public void albumsArtistsFoldersAndGenresListWhatTheyHold() {
        assertEquals(List.of("Blue:2", "Green:1", "Red:1"), names(manager.getMusicSetsByType(-5)));
        assertEquals(List.of("Ann:3", "Bob:1"), names(manager.getMusicSetsByType(-4)));
        // Ann's entry also counts her two albums, Blue and Green.
        assertEquals(2, manager.getMusicSetsByType(-4).get(0).getAlbumCount());
        assertEquals(List.of("Jazz:3", "Rock:1"), names(manager.getMusicSetsByType(-8)));
        assertEquals(List.of(jazz.getAbsolutePath() + ":3", rock.getAbsolutePath() + ":1"),
                names(manager.getMusicSetsByType(-6)));

        // The sets found by name then list exactly their own tracks.
        assertEquals(List.of("a", "b"), titles(manager.getMusicList(manager.findMusicSet(-5, "Blue"))));
        assertEquals(List.of("d"), titles(manager.getMusicList(manager.findMusicSet(-6, rock.getAbsolutePath()))));
        assertEquals(List.of("Blue:2", "Green:1"), names(manager.querySetsByName("Ann")));
        // An unknown name still yields a set, reporting zero tracks, rather than null.
        assertEquals(0, manager.findMusicSet(-5, "None").getMusicCount());
    }

    @Test
    public void aPlaylistKeepsItsOrder() {
        // Id 1 is taken by the set that marks favourites at 793, so a new playlist gets a higher
        // id.
        MusicSet list = manager.createPlaylist("Mine");
        assertTrue(list.getId() > 1);
        assertTrue(manager.addToPlaylist(List.of(track("c"), track("a"), track("d")), list));
        // Adding a track that is already in the playlist returns false.
        assertFalse(manager.addToPlaylist(List.of(track("a")), list));
        assertEquals(List.of("c", "a", "d"), titles(manager.getMusicList(list)));

        // saveSortOrder rewrites the stored order of the set with that id to the order of the
        // given list.
        manager.saveSortOrder(List.of(track("d"), track("c"), track("a")), list.getId());
        assertEquals(List.of("d", "c", "a"), titles(manager.getMusicList(list)));

        // Removing c keeps the remaining tracks in their saved order.
        manager.removeFromMusicSet(List.of(track("c")), list.getId());
        assertEquals(List.of("d", "a"), titles(manager.getMusicList(list)));
        // With false, only user playlists are listed, so Mine shows with its two tracks.
        assertEquals(List.of("Mine:2"), names(manager.getPlaylists(false)));
        assertTrue(manager.isPlaylistNameExists("Mine"));
    }

    @Test
    public void playlistsAreRenamedReorderedAndDeleted() {
        MusicSet first = manager.createPlaylist("One");
        MusicSet second = manager.createPlaylist("Two");
        // After the rename, the orders are set on the objects and then saved, so Two, with order
        // 1, comes before Uno.
        manager.renameMusicSet(first, "Uno");
        second.setOrder(1);
        first.setOrder(2);
        manager.updateSetsOrder(List.of(second, first));
        assertEquals(List.of("Two:0", "Uno:0"), names(manager.getPlaylists(false)));
        // With true, the list also includes the set with id 1, which comes first.
        assertEquals(1, manager.getPlaylists(true).get(0).getId());

        // The artwork is set on Two and then Two is deleted, so the path must no longer count as
        // used.
        manager.updateSetArtwork(second, "/art/two.jpg", false);
        manager.deleteMusicSet(second);
        assertEquals(List.of("Uno:0"), names(manager.getPlaylists(false)));
        assertFalse(manager.hasMusicSet(second));
        assertFalse(manager.isArtworkUsed("/art/two.jpg"));
    }

    @Test
    public void theQueueIsStoredInOrder() {
        // Set -9 keeps the exact order it was saved in, and clearing it leaves it empty.
        manager.saveSortOrder(List.of(track("d"), track("a"), track("b")), -9);
        assertEquals(List.of("d", "a", "b"), titles(manager.getMusicList(new MusicSet(-9))));
        manager.clearMusicSet(new MusicSet(-9));
        assertTrue(manager.getMusicList(new MusicSet(-9)).isEmpty());
    }

    @Test
    public void favouritesPlaysAndPlayCountsMakeTheirSets() {
        // Adding b to set 1 marks only b as a favourite.
        manager.addToPlaylist(List.of(track("b")), new MusicSet(1));
        assertTrue(track("b").isFavorite());
        assertFalse(track("a").isFavorite());

        // c is played at the later time, 2000 against 1000, so it lists before a.
        manager.recordPlay(track("a").getId(), 1000, 10000);
        manager.recordPlay(track("c").getId(), 2000, 10000);
        assertEquals(List.of("c", "a"), titles(manager.getMusicList(new MusicSet(-2))));
        manager.removeFromRecent(List.of(track("c")));
        assertEquals(List.of("a"), titles(manager.getMusicList(new MusicSet(-2))));

        // d is counted twice and b once, so they list d then b; a and c were never counted and do
        // not appear.
        manager.increasePlayCount(track("d").getId());
        manager.increasePlayCount(track("d").getId());
        manager.increasePlayCount(track("b").getId());
        assertEquals(List.of("d", "b"), titles(manager.getMusicList(new MusicSet(-11))));
        manager.removeFromMostPlayed(List.of(track("d")));
        assertEquals(List.of("b"), titles(manager.getMusicList(new MusicSet(-11))));
    }

    @Test
    public void hiddenFoldersAndTheDeletedBinLeaveTheLists() {
        // Hiding Rock takes d out of the -1 list and puts it in the -14 list, and showing it again
        // brings the count back to 4.
        MusicSet rockFolder = manager.findMusicSet(-6, rock.getAbsolutePath());
        manager.setFolderHidden(rockFolder, true);
        assertEquals(List.of(rock.getAbsolutePath()), manager.getHiddenFolders());
        assertEquals(List.of("a", "b", "c"), titles(manager.getMusicList(new MusicSet(-1))));
        assertEquals(List.of("d"), titles(manager.getMusicList(new MusicSet(-14))));
        manager.setFolderHidden(rockFolder, false);
        assertEquals(4, manager.getMusicList(new MusicSet(-1)).size());

        // State 0 with a state time is saved through updateMusic, and it moves a from the -1 list
        // to the -15 list.
        Music a = track("a");
        a.setState(0);
        a.setStateTime(5);
        manager.updateMusic(a);
        assertEquals(List.of("b", "c", "d"), titles(manager.getMusicList(new MusicSet(-1))));
        assertEquals(List.of("a"), titles(manager.getMusicList(new MusicSet(-15))));
    }

    @Test
    public void lyricOffsetsAndArtworkAreKept() {
        // A negative offset is stored and read back unchanged.
        manager.updateLyricOffset(track("a").getId(), -300);
        assertEquals(-300, track("a").getLyricOffset());

        MusicSet blue = manager.findMusicSet(-5, "Blue");
        // With true, the album's artwork also reaches its tracks, for example b, and the album
        // entry's net path.
        manager.updateSetArtwork(blue, "/art/blue.jpg", true);
        assertEquals("/art/blue.jpg", manager.getSetArtwork(-5, "Blue"));
        assertEquals("/art/blue.jpg", track("b").getArtwork());
        assertEquals("/art/blue.jpg", manager.getMusicSetsByType(-5).get(0).getAlbumNetPath());
        assertTrue(manager.isArtworkUsed("/art/blue.jpg"));
        assertFalse(manager.isArtworkUsed("/art/other.jpg"));
    }
}
