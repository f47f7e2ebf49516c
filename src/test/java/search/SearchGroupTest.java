/*
 * Checks SearchGroup filtering for tracks and for folder sets. Tracks match a query
 * case-insensitively on title, artist or album. A folder set is matched on its displayed name
 * only, not on its whole path.
 */
package search;

import static org.junit.Assert.assertEquals;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;

import java.util.List;

public class SearchGroupTest {

    private static Music music(int id, String title, String artist, String album) {
        Music music = new Music(id);
        music.setTitle(title);
        music.setArtist(artist);
        music.setAlbum(album);
        return music;
    }

    @Test
    public void aGroupKeepsTheItemsWhoseTitleArtistOrAlbumHoldTheQuery() {
        SearchGroup tracks = new SearchGroup(0);
        tracks.setMusics(List.of(music(1, "Blue Moon", "Ann", "Night"), music(2, "Sun", "Bob", "Day"),
                music(3, "Rain", "Moonlight", "Weather")));
        // "moon" matches the title Blue Moon and the artist Moonlight, regardless of case, but not
        // Sun.
        tracks.filter("moon");
        assertEquals(2, tracks.getFilteredItems().size());
        // Filtering narrows only the filtered list; all three items are still kept.
        assertEquals(3, tracks.getAllItems().size());

        SearchGroup folders = new SearchGroup(0);
        MusicSet folder = new MusicSet(-6, "/sd/Moon/Songs", 1);
        folders.setMusicSets(List.of(folder));
        // The path contains "Moon", but the folder's title is its last segment, Songs, so there is
        // no match.
        folders.filter("moon");
        assertEquals(0, folders.getFilteredItems().size());
        folders.filter("songs");
        assertEquals("Songs", ((MusicSetItem) folders.getFilteredItems().get(0)).getTitle());
    }
}
