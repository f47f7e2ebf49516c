/*
 * Replaces the playlist_map rows of playlist -9 with the given items whose getType() is 1; all
 * other items are skipped. The returned count includes only inserts that did not return -1, so it
 * can be lower than the number of type-1 items.
 */
package app.db.update;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

public class PlaylistMapInsert implements DbAction {
    private final List items;

    public PlaylistMapInsert(List items) {
        this.items = items;
    }

    @Override
    public boolean needsTransaction() {
        return true;
    }

    @Override
    public Integer run(SQLiteDatabase db) {
        // Rebuild the entries of playlist -9 from the given items
        db.delete("playlist_map", "p_id = ?", new String[]{String.valueOf(-9)});

        int count = 0;
        ContentValues cv = new ContentValues();
        for (Object obj : items) {
            MediaItem item = (MediaItem) obj;
            if (item.getType() == 1) {
                cv.put("m_id", item.getId());
                cv.put("p_id", -9);
                if (db.insertWithOnConflict("playlist_map", null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                    count++;
                }
                cv.clear();
            }
        }
        return count;
    }
}
