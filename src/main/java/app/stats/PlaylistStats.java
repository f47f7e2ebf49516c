package app.stats;

/**
 * One saved backup of the playlists: its file, its name, when it was made, and how many
 * playlists and tracks it holds.
 */
public class PlaylistStats {
    private final String path;
    private final String name;
    private final long time;
    private final int playlistCount;
    private final int musicCount;

    /**
     * playlistCount is the number of saved playlists. musicCount is the total of saved tracks
     * across them, counting tracks no longer in the library.
     */
    public PlaylistStats(String path, String name, long time, int playlistCount, int musicCount) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.playlistCount = playlistCount;
        this.musicCount = musicCount;
    }

    /**
     * The backup file.
     */
    public String getPath() {
        return path;
    }

    /**
     * The file name without its ".json" suffix.
     */
    public String getName() {
        return name;
    }

    /**
     * When the backup was made, in milliseconds.
     */
    public long getTime() {
        return time;
    }

    public int getPlaylistCount() {
        return playlistCount;
    }

    public int getMusicCount() {
        return musicCount;
    }
}
