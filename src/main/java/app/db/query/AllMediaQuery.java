package app.db.query;

import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

/**
 * The videos removed from the library while their files stay (show 0), which can be restored.
 */
public class AllMediaQuery implements DbAction {
    public AllMediaQuery() {
    }

    @Override
    public boolean needsTransaction() {
        return false;
    }

    @Override
    public List<MediaItem> run(SQLiteDatabase db) {
        // The title order ignores case. There is no size filter, so small removed videos are
        // listed too.
        return MediaItemQuery.query(db, "show = ?", new String[]{"0"}, "title COLLATE NOCASE");
    }
}
