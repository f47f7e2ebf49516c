package app.db.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;
import app.db.helper.DatabaseHelper;

import com.prisario.mediaplayer.entity.MediaSet;

import util.FileUtils;
import util.IoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders holding videos the library shows (less those the video size setting hides), one
 * MediaSet each: its id is the smallest row id among the folder's videos (SetItemsQuery finds the
 * folder again through it), its name the folder path, its cover path the folder's own name, and
 * its count the number of those videos.
 */
public class AllVideosQuery implements DbAction {
    public AllVideosQuery() {
    }

    @Override
    public boolean needsTransaction() {
        return false;
    }

    @Override
    public List<MediaSet> run(SQLiteDatabase db) {
        List<MediaSet> sets = new ArrayList<>();
        Cursor cursor = null;
        try {
            // MIN(_id) gives each folder an id that stays put while that row exists. The single
            // argument fills SHOWN's size placeholder.
            cursor = db.rawQuery("SELECT MIN(_id), folder_path, COUNT(*) FROM " + DatabaseHelper.MEDIA
                    + " WHERE " + MediaItemQuery.SHOWN + " GROUP BY folder_path", new String[]{MediaItemQuery.minSize()});
            while (cursor.moveToNext()) {
                String folderPath = cursor.getString(1);
                // The MediaSet constructor takes the id, the folder path as name, the count, then
                // the folder's own name as cover path.
                MediaSet set = new MediaSet(cursor.getInt(0), folderPath, cursor.getInt(2),
                        FileUtils.getFileName(folderPath));
                sets.add(set);
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return sets;
    }
}
