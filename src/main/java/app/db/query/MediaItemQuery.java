package app.db.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;
import app.db.helper.DatabaseHelper;

import com.prisario.mediaplayer.entity.MediaItem;

import settings.SettingsManager;
import util.IoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the stored video with one path; the result is null when none is stored. Also reads
 * mediatbl rows into MediaItems for the other queries of this package.
 */
public class MediaItemQuery implements DbAction {
    /**
     * Column order read by {@link #read(Cursor)}.
     */
    static final String[] COLUMNS = {"_id", "o_id", "title", "path", "size", "duration", "date",
            "width", "height", "play_time", "start_time", "show", "lrc", "lrc_offset", "lrc_position"};

    /**
     * The videos the lists show: shown in the library and not below the size that the hide-small-
     * videos setting asks for; its one parameter is {@link #minSize()}.
     */
    static final String SHOWN = "show = 1 AND size >= ?";

    /**
     * The setting's choices, in megabytes: any size, then smaller than 5, 10, 20 or 30 MB hidden.
     */
    private static final int[] MIN_SIZE_MB = {0, 5, 10, 20, 30};

    private final String path;

    public MediaItemQuery(String path) {
        this.path = path;
    }

    @Override
    public boolean needsTransaction() {
        return false;
    }

    @Override
    public MediaItem run(SQLiteDatabase db) {
        // path is UNIQUE, so at most one row matches.
        List<MediaItem> items = query(db, "path = ?", new String[]{path}, null);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The smallest file size in bytes that the lists show, from the video size setting.
     */
    static String minSize() {
        // The setting must be 0 to 4, or the lookup throws. Setting 3 gives 20 × 1024 × 1024 =
        // 20971520 bytes. The value is passed as text, and SQLite compares it as a number against
        // the INTEGER size column.
        return String.valueOf(MIN_SIZE_MB[SettingsManager.getInstance().getVideoSize()] * 1024L * 1024L);
    }

    /**
     * The rows of mediatbl matching selection, as MediaItems in the given order.
     */
    static List<MediaItem> query(SQLiteDatabase db, String selection, String[] args, String orderBy) {
        List<MediaItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(DatabaseHelper.MEDIA, COLUMNS, selection, args, null, null, orderBy);
            while (cursor.moveToNext()) {
                items.add(read(cursor));
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return items;
    }

    /**
     * Reads one row of {@link #COLUMNS}.
     */
    static MediaItem read(Cursor cursor) {
        MediaItem item = new MediaItem();
        // The indexes follow COLUMNS position by position, so reordering one array means
        // reordering the other.
        item.setId(cursor.getInt(0));
        item.setMediaStoreId(cursor.getInt(1));
        item.setTitle(cursor.getString(2));
        item.setPath(cursor.getString(3));
        item.setSize(cursor.getLong(4));
        item.setDuration(cursor.getInt(5));
        item.setDateModified(cursor.getLong(6));
        item.setWidth(cursor.getInt(7));
        item.setHeight(cursor.getInt(8));
        item.setLastPlayTime(cursor.getLong(9));
        item.setResumePosition(cursor.getInt(10));
        item.setShow(cursor.getInt(11));
        item.setSubtitlePath(cursor.getString(12));
        item.setSubtitleOffset(cursor.getInt(13));
        item.setSubtitlePosition(cursor.getInt(14));
        // Every row is a video, so the type is always 1.
        item.setType(1);
        return item;
    }
}
