package search;

import com.prisario.music.entity.MusicSet;

import util.FileUtils;

/**
 * An album, artist, folder or genre among the search results; it fits a query found in its name
 * (a folder's own name, not its whole path) or, for an album, its artist.
 */
public class MusicSetItem extends SearchItem {
    private final MusicSet musicSet;

    public MusicSetItem(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    /**
     * The name shown: a folder's own name, any other set's name.
     */
    public String getTitle() {
        // Only the set with id -6 passes its name through FileUtils.getFileName; the others show
        // it as stored.
        return musicSet.getId() == -6 ? FileUtils.getFileName(musicSet.getName()) : musicSet.getName();
    }

    @Override
    public boolean isSong() {
        return false;
    }

    /**
     * A folder's path, an album's artist, else nothing.
     */
    @Override
    public String getDescription() {
        if (musicSet.getId() == -6) {
            return musicSet.getName();
        }
        // A set with no artist gives the empty string rather than null.
        return musicSet.getArtist() == null ? "" : musicSet.getArtist();
    }

    @Override
    public boolean matches(String query) {
        // The artist counts only for the set with id -5. Matching goes through getTitle, so the -6
        // set fits on what getTitle returns, not on its whole stored name.
        return query == null || query.isEmpty() || contains(getTitle(), query)
                || (musicSet.getId() == -5 && contains(musicSet.getArtist(), query));
    }
}
