package search;

import com.prisario.music.entity.Music;

/**
 * A track among the search results; it fits a query found in its title, artist or album.
 */
public class MusicItem extends SearchItem {
    /**
     * Never null here, since getDescription and matches read its fields directly.
     */
    private final Music music;

    public MusicItem(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean isSong() {
        return true;
    }

    /**
     * "artist - album", or whichever of the two the track has.
     */
    @Override
    public String getDescription() {
        String artist = music.getArtist();
        String album = music.getAlbum();
        if (artist == null || artist.isEmpty()) {
            // With no artist the album alone shows; a null album gives the empty string, so the
            // row text is never null.
            return album == null ? "" : album;
        }
        return album == null || album.isEmpty() ? artist : artist + " - " + album;
    }

    @Override
    public boolean matches(String query) {
        // A null or empty query fits every track, and a null field never fits.
        return query == null || query.isEmpty() || contains(music.getTitle(), query)
                || contains(music.getArtist(), query) || contains(music.getAlbum(), query);
    }
}
