package app.db.check;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;
import app.db.helper.DatabaseHelper;

import com.prisario.mediaplayer.entity.MediaItem;

import util.FileUtils;

import java.util.List;

/**
 * Adds videos to the library (MediaDao.insertItems runs it for videos the scan found that are not
 * stored yet, and for videos moved back out of the private folder). A path already stored is left
 * as it is. Each added item gets its new row id; the result is true when at least
 * one row was added.
 */
public class MediaExistsAction implements DbAction {
    private final List items;

    public MediaExistsAction(List items) {
        this.items = items;
    }

    @Override
    public boolean needsTransaction() {
        // All inserts run in one transaction, so a batch is added together.
        return true;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        boolean added = false;
        // One ContentValues is reused and cleared for each item, so no field carries over from the
        // previous video.
        ContentValues values = new ContentValues();
        for (Object obj : items) {
            // The list must hold only MediaItems; anything else throws ClassCastException.
            MediaItem item = (MediaItem) obj;
            values.clear();
            values.put("o_id", item.getMediaStoreId());
            values.put("title", item.getTitle());
            values.put("path", item.getPath());
            values.put("folder_path", FileUtils.getParentPath(item.getPath()));
            values.put("size", item.getSize());
            values.put("duration", item.getDuration());
            values.put("date", item.getDateModified());
            values.put("width", item.getWidth());
            values.put("height", item.getHeight());
            values.put("play_time", item.getLastPlayTime());
            values.put("start_time", item.getResumePosition());
            // Rows added here always show in the library.
            values.put("show", 1);
            values.put("lrc", item.getSubtitlePath());
            // path is UNIQUE, so an already stored path yields -1 and that item keeps its old id.
            long id = db.insertWithOnConflict(DatabaseHelper.MEDIA, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            if (id != -1) {
                item.setId((int) id);
                added = true;
            }
        }
        return added;
    }
}
