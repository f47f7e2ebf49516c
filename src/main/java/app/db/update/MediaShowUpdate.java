/*
 * For each media item, writes its show value into its mediatbl row and deletes every playlist_map
 * entry for that item's id. It asks for a transaction, and run returns null.
 */
package app.db.update;

import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

public class MediaShowUpdate implements DbAction {
    private List items;

    public MediaShowUpdate(List items) {
        this.items = items;
    }

    @Override
    public boolean needsTransaction() {
        return true;
    }

    @Override
    public Void run(SQLiteDatabase db) {
        for (Object obj : items) {
            MediaItem item = (MediaItem) obj;
            db.execSQL("UPDATE mediatbl SET show = " + item.getShow() + " WHERE _id = " + item.getId());
            db.execSQL("DELETE FROM playlist_map WHERE m_id = " + item.getId());
        }
        return null;
    }
}
