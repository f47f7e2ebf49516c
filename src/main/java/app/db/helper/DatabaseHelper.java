package app.db.helper;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The video library's SQLite database. Tables:
 * <ul>
 * <li>mediatbl: one row a video, keyed by its own id; the media-store id and fields the scan
 * reads (title, path and folder, size, duration, modified time, width, height) plus what the app
 * keeps for it (last play time, resume position, play count, whether it shows in the library, and
 * its subtitle path, offset and position).</li>
 * <li>playlist_map: which videos a list holds; list -9 is the saved play queue.</li>
 * <li>equalizer: the equalizer presets, five band levels in millibels each; row 1 is the user's
 * custom preset, rows 2 to 23 the built-in ones; presets the user saves follow from 24.</li>
 * </ul>
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String NAME = "video.db";
    private static final int VERSION = 1;

    public static final String MEDIA = "mediatbl";
    public static final String PLAYLIST_MAP = "playlist_map";
    public static final String EQUALIZER = "equalizer";

    /**
     * Built-in presets in the order of the platform equalizer's presets, band levels in
     * millibels for 60 Hz, 230 Hz, 910 Hz, 3.6 kHz and 14 kHz, then the further presets in the order
     * of EqualizerPopup's icons. They take ids 2 to 23, so "Flat" is id 5, the preset EffectDao
     * falls back to, and a preset saved later has an id above 23, which EqualizerPopup lets delete.
     */
    private static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Flat", "Folk",
            "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock", "Acoustic", "Bass Boost", "Treble Boost",
            "Vocal Boost", "Headphone", "Deep", "Electronic", "Latin", "Loud", "Lounge", "Piano", "R&B"};
    /**
     * Row i pairs with PRESET_NAMES[i] and becomes id i + 2, so both arrays must keep the same
     * length and order.
     */
    private static final int[][] PRESET_LEVELS = {
            {300, 0, 0, 0, 300},
            {500, 300, -200, 400, 400},
            {600, 0, 200, 400, 100},
            {0, 0, 0, 0, 0},
            {300, 0, 0, 200, -100},
            {400, 100, 900, 300, 0},
            {500, 300, 0, 100, 300},
            {400, 200, -200, 200, 500},
            {-100, 200, 500, 100, -200},
            {500, 300, -100, 300, 500},
            {400, 200, 0, 300, 300},
            {800, 500, 0, 0, 0},
            {0, 0, 0, 400, 800},
            {-200, 0, 500, 400, 0},
            {400, 200, -100, 200, 500},
            {500, 300, 100, -200, -300},
            {500, 100, -100, 300, 500},
            {300, 200, -200, 300, 400},
            {600, 300, -200, 300, 600},
            {-200, 100, 300, 200, -100},
            {200, 100, 300, 200, 300},
            {600, 400, -100, 200, 300}};

    public DatabaseHelper(Application application) {
        super(application, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // play_time is the last play time and start_time the resume position. count is what
        // SetItemsQuery's played-to-the-end list sorts by, and lrc holds the subtitle path.
        db.execSQL("CREATE TABLE " + MEDIA + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "o_id INTEGER NOT NULL DEFAULT 0, "
                + "title TEXT, "
                + "path TEXT NOT NULL UNIQUE, "
                + "folder_path TEXT, "
                + "size INTEGER NOT NULL DEFAULT 0, "
                + "duration INTEGER NOT NULL DEFAULT 0, "
                + "date INTEGER NOT NULL DEFAULT 0, "
                + "width INTEGER NOT NULL DEFAULT 0, "
                + "height INTEGER NOT NULL DEFAULT 0, "
                + "play_time INTEGER NOT NULL DEFAULT 0, "
                + "start_time INTEGER NOT NULL DEFAULT 0, "
                + "count INTEGER NOT NULL DEFAULT 0, "
                + "show INTEGER NOT NULL DEFAULT 1, "
                + "lrc TEXT, "
                + "lrc_offset INTEGER NOT NULL DEFAULT 0, "
                + "lrc_position INTEGER NOT NULL DEFAULT 0)");
        // Folder lookups and the GROUP BY in AllVideosQuery filter on folder_path.
        db.execSQL("CREATE INDEX mediatbl_folder ON " + MEDIA + " (folder_path)");
        // The composite key lets a video appear at most once per list.
        db.execSQL("CREATE TABLE " + PLAYLIST_MAP + " ("
                + "p_id INTEGER NOT NULL, "
                + "m_id INTEGER NOT NULL, "
                + "PRIMARY KEY (p_id, m_id))");
        // name is UNIQUE, so EffectExistsAction can treat a failed insert as a taken name.
        db.execSQL("CREATE TABLE " + EQUALIZER + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT NOT NULL UNIQUE, "
                + "b1 INTEGER NOT NULL DEFAULT 0, "
                + "b2 INTEGER NOT NULL DEFAULT 0, "
                + "b3 INTEGER NOT NULL DEFAULT 0, "
                + "b4 INTEGER NOT NULL DEFAULT 0, "
                + "b5 INTEGER NOT NULL DEFAULT 0)");
        // Explicit ids keep Custom at 1 and the built-ins at 2 to 23. Custom starts with every
        // band at 0.
        insertPreset(db, 1, "Custom", new int[5]);
        for (int i = 0; i < PRESET_NAMES.length; i++) {
            // Index 3, "Flat", becomes id 5.
            insertPreset(db, i + 2, PRESET_NAMES[i], PRESET_LEVELS[i]);
        }
    }

    private static void insertPreset(SQLiteDatabase db, int id, String name, int[] levels) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("name", name);
        for (int i = 0; i < levels.length; i++) {
            values.put("b" + (i + 1), levels[i]);
        }
        // A failed insert returns -1 here without an exception.
        db.insert(EQUALIZER, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
