/*
 * Moves a media row to a new file path. It writes both the full path and its parent folder, taken
 * from FileUtils.getParentPath, into the mediatbl row matched by the item's id. needsTransaction
 * returns true, so the caller is asked to run it inside a transaction. Any exception is logged
 * under the class name and makes run return false.
 */
package app.db.update;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;

import com.prisario.mediaplayer.entity.MediaItem;

import util.IoUtils;
import util.FileUtils;
import util.Logger;

public class MediaFolderUpdate implements DbAction {
    private final MediaItem item;
    private final String path;

    public MediaFolderUpdate(MediaItem item, String path) {
        this.item = item;
        this.path = path;
    }

    @Override
    public boolean needsTransaction() {
        return true;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        try {
            String folder_path = FileUtils.getParentPath(path);
            ContentValues values = new ContentValues();
            values.clear();
            values.put("folder_path", folder_path);
            values.put("path", path);
            // The row id is taken from getId(). A match of zero rows still returns true.
            db.update("mediatbl", values, "_id = ?", new String[]{item.getId() + ""});
            return true;
        } catch (Exception e) {
            Logger.error("MediaFolderUpdate", e);
        } finally {
            IoUtils.closeQuietly(null);
        }
        return false;
    }
}
