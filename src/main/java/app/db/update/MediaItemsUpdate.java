/*
 * Writes a batch of media items back to mediatbl with one update per item, keyed by its id,
 * copying store id, title, size, path, width and height. Every element must be a MediaItem or the
 * cast throws. run returns true once the loop finishes.
 */
package app.db.update;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

public class MediaItemsUpdate implements DbAction {
    private final List items;

    public MediaItemsUpdate(List items) {
        this.items = items;
    }

    @Override
    public boolean needsTransaction() {
        return true;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        for (Object obj : items) {
            MediaItem item = (MediaItem) obj;
            cv.put("o_id", item.getMediaStoreId());
            cv.put("title", item.getTitle());
            cv.put("size", item.getSize());
            cv.put("path", item.getPath());
            cv.put("width", item.getWidth());
            cv.put("height", item.getHeight());
            db.updateWithOnConflict("mediatbl", cv, "_id = " + item.getId(), null, SQLiteDatabase.CONFLICT_REPLACE);
            // The single ContentValues is reused for every item, so it is cleared here to keep one
            // item's columns out of the next update.
            cv.clear();
        }
        return true;
    }
}
