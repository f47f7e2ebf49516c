package app.db.insert;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;
import app.db.helper.DatabaseHelper;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

/**
 * Takes videos out of the library, by path (MediaDao.removeItems runs it). With deleteRows their
 * rows go, for videos whose files were deleted, moved to the private folder or are gone from
 * storage; without it the rows stay with show 0, so the videos can be restored. Either way they
 * leave every list that held them.
 */
public class MediaInsertAction implements DbAction {
    private final List items;
    private final boolean deleteRows;

    public MediaInsertAction(List items, boolean deleteRows) {
        this.items = items;
        this.deleteRows = deleteRows;
    }

    @Override
    public boolean needsTransaction() {
        // Each item takes two statements, so all of them run in one transaction.
        return true;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        ContentValues hidden = new ContentValues();
        hidden.put("show", 0);
        for (Object obj : items) {
            String[] path = new String[]{((MediaItem) obj).getPath()};
            // List entries go first, because the subquery finds the video's id through its row.
            // Once the row is deleted it would match nothing.
            db.delete(DatabaseHelper.PLAYLIST_MAP, "m_id IN (SELECT _id FROM " + DatabaseHelper.MEDIA + " WHERE path = ?)", path);
            if (deleteRows) {
                db.delete(DatabaseHelper.MEDIA, "path = ?", path);
            } else {
                db.update(DatabaseHelper.MEDIA, hidden, "path = ?", path);
            }
        }
        // Always true, whether or not any path was stored.
        return true;
    }
}
