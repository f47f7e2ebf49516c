package app.db.query;

import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

/**
 * Every stored video of one folder, shown in the library or not, by folder path.
 */
public class AlbumQuery implements DbAction {
    private final String folderPath;

    public AlbumQuery(String folderPath) {
        this.folderPath = folderPath;
    }

    @Override
    public boolean needsTransaction() {
        return false;
    }

    @Override
    public List<MediaItem> run(SQLiteDatabase db) {
        // There is no show or size filter, so videos removed from the library and small videos are
        // included.
        return MediaItemQuery.query(db, "folder_path = ?", new String[]{folderPath}, "_id");
    }
}
