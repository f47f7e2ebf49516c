package app.db.query;

import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

/**
 * Every stored video: with includeRemoved also those removed from the library (show 0), else
 * only those it shows.
 */
public class FolderQuery implements DbAction {
    private final boolean includeRemoved;

    public FolderQuery(boolean includeRemoved) {
        this.includeRemoved = includeRemoved;
    }

    @Override
    public boolean needsTransaction() {
        return false;
    }

    @Override
    public List<MediaItem> run(SQLiteDatabase db) {
        if (includeRemoved) {
            // Neither branch applies the video size filter, unlike SHOWN.
            return MediaItemQuery.query(db, null, null, "_id");
        }
        return MediaItemQuery.query(db, "show = ?", new String[]{"1"}, "_id");
    }
}
