/*
 * Static facade over the media tables: each method builds one DbAction, runs it through
 * DatabaseManager.execute and casts the untyped result. Because execute swallows errors and leaves
 * the result null, the boolean methods map null to false, while several list and item getters pass
 * null straight to the caller. MediaScanner uses getAllItems, insertItems, updateItems and
 * removeItems to bring the stored library in line with the media store.
 */
package app.db;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import app.db.update.LyricsUpdate;
import app.db.update.MediaFolderUpdate;
import app.db.update.MediaItemsUpdate;
import app.db.update.MediaShowUpdate;
import app.db.update.PlaylistMapInsert;

import app.db.insert.MediaInsertAction;

import app.db.check.MediaExistsAction;

import app.db.query.AlbumQuery;
import app.db.query.AllMediaQuery;
import app.db.query.AllVideosQuery;
import app.db.query.FolderQuery;
import app.db.query.MediaItemQuery;
import app.db.query.SetItemsQuery;

import app.db.sort.MediaSetSorter;
import app.db.sort.MediaSorter;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaDao {
    /**
     * Takes the items out of the library: with deleteRows their rows are deleted, otherwise they
     * stay with show 0 and can be restored.
     */
    public static void removeItems(List<MediaItem> items, boolean deleteRows) {
        DatabaseManager.getInstance().execute(new MediaInsertAction(items, deleteRows));
    }

    public static boolean insertItems(List<MediaItem> items) {
        DbResult result = DatabaseManager.getInstance().execute(new MediaExistsAction(items));
        if (result.getResult() != null) {
            return (Boolean) result.getResult();
        }
        return false;
    }

    public static void updateItems(List<MediaItem> items) {
        DatabaseManager.getInstance().execute(new MediaItemsUpdate(items));
    }

    public static List<MediaItem> getAllItems(boolean includeRemoved) {
        // Null if the query failed; MediaScanner.scanMedia checks for that and stops.
        DbResult result = DatabaseManager.getInstance().execute(new FolderQuery(includeRemoved));
        return (List) result.getResult();
    }

    public static List<MediaItem> getRemovedItems(int sortOrder) {
        DbResult result = DatabaseManager.getInstance().execute(new AllMediaQuery());
        // A failed query yields an empty list here, unlike the other getters.
        if (result.getResult() == null) {
            return new ArrayList<>();
        }
        return (List) result.getResult();
    }

    public static MediaItem getMediaItem(String path) {
        DbResult result = DatabaseManager.getInstance().execute(new MediaItemQuery(path));
        return (MediaItem) result.getResult();
    }

    public static List<MediaItem> getSetItems(int folderId, MediaSet set, boolean sort) {
        DbResult result = DatabaseManager.getInstance().execute(new SetItemsQuery(folderId, set));
        if (sort) {
            // The sorter is chosen from the set's folder id and reorders the same list object that
            // is returned.
            MediaSetSorter.of(set.getFolderId()).sort((List) result.getResult());
        }
        return (List) result.getResult();
    }

    public static List<MediaSet> getFolders() {
        DbResult result = DatabaseManager.getInstance().execute(new AllVideosQuery());
        // Sorted in place, so the caller gets the list in MediaSorter's order.
        MediaSorter.getInstance().sort((List) result.getResult());
        return (List) result.getResult();
    }

    public static List getFolderItems(String path) {
        DbResult result = DatabaseManager.getInstance().execute(new AlbumQuery(path));
        return (List) result.getResult();
    }

    public static boolean updateItem(MediaItem item, String path) {
        DbResult result = DatabaseManager.getInstance().execute(new MediaFolderUpdate(item, path));
        if (result.getResult() != null) {
            return (Boolean) result.getResult();
        }
        return false;
    }

    public static boolean updateSubtitlePath(int mediaId, String path) {
        DbResult result = DatabaseManager.getInstance().execute(new LyricsUpdate(mediaId, path));
        if (result.getResult() != null) {
            return (Boolean) result.getResult();
        }
        return false;
    }

    public static boolean updateSubtitleOffset(int mediaId, int offset, int position) {
        // Same action type as updateSubtitlePath, selected by the constructor that takes an offset
        // and a position instead of a path.
        DbResult result = DatabaseManager.getInstance().execute(new LyricsUpdate(mediaId, offset, position));
        if (result.getResult() != null) {
            return (Boolean) result.getResult();
        }
        return false;
    }

    public static boolean saveQueue(List<MediaItem> items) {
        DbResult result = DatabaseManager.getInstance().execute(new PlaylistMapInsert(items));
        // Any non-zero Integer means true; 0 or a failed call means false.
        return result.getResult() != null && (Integer) result.getResult() != 0;
    }

    public static void updateShow(List<MediaItem> items) {
        // Null or empty lists return before the database is opened.
        if (items != null && !items.isEmpty()) {
            DatabaseManager.getInstance().execute(new MediaShowUpdate(items));
        }
    }

    /**
     * Lets callers outside the package run their own DbAction through the shared manager, whose
     * class is package-private.
     */
    public static DbResult execute(DbAction action) {
        return DatabaseManager.getInstance().execute(action);
    }
}
