/*
 * Saves lyric settings for one mediatbl row, picked by mediaId. The offset/position constructor
 * writes only lrc_offset and lrc_position. The text constructor also stores the lyric text and
 * resets offset and position to zero. run returns whether any row was updated.
 */
package app.db.update;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;

public class LyricsUpdate implements DbAction {
    private int mediaId;
    private String lrc;
    private int lrcOffset;
    private int lrcPosition;
    private boolean useLrc;

    public LyricsUpdate(int mediaId, int lrcOffset, int lrcPosition) {
        this.mediaId = mediaId;
        this.lrcOffset = lrcOffset;
        this.lrcPosition = lrcPosition;
        this.useLrc = false;
    }

    public LyricsUpdate(int mediaId, String lrc) {
        this.mediaId = mediaId;
        this.lrc = lrc;
        this.lrcOffset = 0;
        this.lrcPosition = 0;
        this.useLrc = true;
    }

    @Override
    public boolean needsTransaction() {
        return false;
    }

    @Override
    public Boolean run(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        // Only the text constructor sets useLrc, so an offset-only update leaves the stored lrc
        // column as it was.
        if (useLrc) {
            values.put("lrc", lrc);
        }
        values.put("lrc_position", lrcPosition);
        values.put("lrc_offset", lrcOffset);

        return database.update("mediatbl", values, "_id = ?", new String[]{String.valueOf(mediaId)}) > 0;
    }
}
