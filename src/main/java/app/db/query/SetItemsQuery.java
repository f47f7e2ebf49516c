package app.db.query;

import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;
import app.db.helper.DatabaseHelper;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The shown videos of one set, less those the video size setting hides: -1 all of them, -2 those
 * played, last played first, -11 those played to the end at least once, most played first, and a
 * positive id the folder of the video with that row id (the ids AllVideosQuery gives folders). The
 * table holds videos only, so a media type other than 1 (video), or any other set, gives an empty
 * list.
 */
public class SetItemsQuery implements DbAction {
    private final int type;
    private final MediaSet set;

    public SetItemsQuery(int type, MediaSet set) {
        this.type = type;
        this.set = set;
    }

    @Override
    public boolean needsTransaction() {
        return false;
    }

    @Override
    public List<MediaItem> run(SQLiteDatabase db) {
        // Only type 1 (video) has rows here.
        if (type != 1) {
            return new ArrayList<>(0);
        }
        int id = set.getFolderId();
        // SHOWN's size placeholder comes first in every selection, so minSize leads each argument
        // array.
        String[] minSize = {MediaItemQuery.minSize()};
        if (id == -1) {
            return MediaItemQuery.query(db, MediaItemQuery.SHOWN, minSize, "_id");
        } else if (id == -2) {
            return MediaItemQuery.query(db, MediaItemQuery.SHOWN + " AND play_time > 0", minSize, "play_time DESC");
        } else if (id == -11) {
            // Most played first; ties fall back to the last played first.
            return MediaItemQuery.query(db, MediaItemQuery.SHOWN + " AND count > 0", minSize, "count DESC, play_time DESC");
        } else if (id > 0) {
            // The folder is found through the row with this id. If that row is gone the subquery
            // yields NULL and nothing matches.
            return MediaItemQuery.query(db, MediaItemQuery.SHOWN + " AND folder_path = (SELECT folder_path FROM " + DatabaseHelper.MEDIA + " WHERE _id = ?)",
                    new String[]{minSize[0], String.valueOf(id)}, "_id");
        }
        // Other negative ids and 0 give an empty list.
        return new ArrayList<>(0);
    }
}
