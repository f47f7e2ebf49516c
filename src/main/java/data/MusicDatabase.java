package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The music library's SQLite database. Tables:
 * <ul>
 * <li>music: one row a track, keyed by its MediaStore id; the media-store fields plus what the
 * app keeps for it (artwork, lyric path and offset, bitrate, sample rate, play count, state,
 * hidden flag, whether the user edited its tags, its place in a custom or shuffled order).</li>
 * <li>music_set: the user's playlists; row 1 is the favourites.</li>
 * <li>set_music: which tracks a playlist, the favourites or the play queue (-9) hold, in
 * order.</li>
 * <li>play_record: one row a play, for the recently played set.</li>
 * <li>hidden_folder: folders whose tracks are left out of the lists.</li>
 * <li>set_artwork: artwork chosen for an album, artist, folder, genre or playlist.</li>
 * </ul>
 */
public class MusicDatabase extends SQLiteOpenHelper {
    static final String NAME = "music.db";
    /**
     * SQLiteOpenHelper runs onCreate only when the file does not exist yet, so schema changes here
     * reach existing installs only through onUpgrade after raising this number.
     */
    private static final int VERSION = 1;

    static final String MUSIC = "music";
    static final String MUSIC_SET = "music_set";
    static final String SET_MUSIC = "set_music";
    static final String PLAY_RECORD = "play_record";
    static final String HIDDEN_FOLDER = "hidden_folder";
    static final String SET_ARTWORK = "set_artwork";

    public MusicDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * SQLiteOpenHelper runs this inside one transaction, so if any statement throws, none of the
     * tables are kept.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id has no AUTOINCREMENT because rows take the MediaStore id, and the UNIQUE path
        // rejects a second row for the same file.
        db.execSQL("CREATE TABLE " + MUSIC + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "title TEXT, "
                + "artist TEXT, "
                + "album TEXT, "
                + "album_id INTEGER NOT NULL DEFAULT 0, "
                + "genre TEXT, "
                + "path TEXT UNIQUE, "
                + "folder TEXT, "
                + "duration INTEGER NOT NULL DEFAULT 0, "
                + "size INTEGER NOT NULL DEFAULT 0, "
                + "date INTEGER NOT NULL DEFAULT 0, "
                + "year INTEGER NOT NULL DEFAULT 0, "
                + "track INTEGER NOT NULL DEFAULT 0, "
                + "artwork TEXT, "
                + "lyric_path TEXT, "
                + "lyric_offset INTEGER NOT NULL DEFAULT 0, "
                + "bitrate INTEGER NOT NULL DEFAULT 0, "
                + "sample_rate INTEGER NOT NULL DEFAULT 0, "
                + "play_count INTEGER NOT NULL DEFAULT 0, "
                + "state INTEGER NOT NULL DEFAULT 1, "
                + "state_time INTEGER NOT NULL DEFAULT 0, "
                + "hidden INTEGER NOT NULL DEFAULT 0, "
                + "edited INTEGER NOT NULL DEFAULT 0, "
                + "custom_order INTEGER NOT NULL DEFAULT 0)");
        // Folder lookups use this index rather than scanning every track.
        db.execSQL("CREATE INDEX music_folder ON " + MUSIC + " (folder)");
        db.execSQL("CREATE TABLE " + MUSIC_SET + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, "
                + "sort INTEGER NOT NULL DEFAULT 0, "
                + "date INTEGER NOT NULL DEFAULT 0)");
        // The composite key lets a track appear only once in each set, so inserting a track
        // already in that set fails instead of adding a duplicate.
        db.execSQL("CREATE TABLE " + SET_MUSIC + " ("
                + "set_id INTEGER NOT NULL, "
                + "music_id INTEGER NOT NULL, "
                + "sort INTEGER NOT NULL DEFAULT 0, "
                + "date INTEGER NOT NULL DEFAULT 0, "
                + "PRIMARY KEY (set_id, music_id))");
        db.execSQL("CREATE TABLE " + PLAY_RECORD + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "music_id INTEGER NOT NULL, "
                + "time INTEGER NOT NULL, "
                + "duration INTEGER NOT NULL DEFAULT 0)");
        // Lets the plays of one track be found without scanning every record.
        db.execSQL("CREATE INDEX play_record_music ON " + PLAY_RECORD + " (music_id)");
        // A folder can be listed as hidden only once.
        db.execSQL("CREATE TABLE " + HIDDEN_FOLDER + " (path TEXT PRIMARY KEY)");
        // Each set keeps at most one artwork per name.
        db.execSQL("CREATE TABLE " + SET_ARTWORK + " ("
                + "set_id INTEGER NOT NULL, "
                + "name TEXT NOT NULL, "
                + "path TEXT, "
                + "PRIMARY KEY (set_id, name))");
        // The favourites are playlist 1; AUTOINCREMENT then gives the user's playlists 2 and up.
        ContentValues favourite = new ContentValues();
        favourite.put("_id", 1);
        favourite.put("name", "");
        favourite.put("sort", 0);
        db.insert(MUSIC_SET, null, favourite);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
