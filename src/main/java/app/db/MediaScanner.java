/*
 * Keeps the stored video library in line with the Android media store. cancelAndScan queues a
 * ScanTask on a single worker thread, and the task calls syncMedia. syncMedia pages every video
 * row out of the internal and external media store and compares the rows by path with the stored
 * items. It then writes the additions, changes and removals through MediaDao. The scanning flag
 * marks that a scan has run with video permission and decides whether a finish event is posted on
 * the main-thread bus.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import app.event.MainThreadBus;
import app.playback.VideoController;
import app.wrapper.ValueFilter;

import com.prisario.mediaplayer.entity.MediaItem;

import permission.PermissionUtils;

import util.AppHolder;
import util.IoUtils;
import util.FileUtils;
import util.ListUtils;
import util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MediaScanner {
    private static MediaScanner instance;
    private boolean scanning;

    /**
     * Kept as a field so cancelAndScan can drop scans that are queued but not yet started.
     */
    private final LinkedBlockingQueue pendingQueue = new LinkedBlockingQueue();
    /**
     * One core and one maximum thread with an unbounded queue, so scans run one at a time in
     * submission order.
     */
    private final Executor executor = new ThreadPoolExecutor(1, 1,
            0L, TimeUnit.MILLISECONDS, pendingQueue);

    private MediaScanner() {
    }

    public static MediaScanner getInstance() {
        if (instance == null) {
            synchronized (MediaScanner.class) {
                if (instance == null) {
                    instance = new MediaScanner();
                }
            }
        }
        return instance;
    }

    /**
     * Reads one page of at most 3000 rows with _id below minId and size above 102400 bytes,
     * highest id first, and appends an item for each path that is an existing file. Returns the
     * last id read, which is the smallest in the page, minId when no rows came back, or -1 when
     * the query threw.
     */
    private int queryVideos(Context context, Uri contentUri, List<MediaItem> items, int minId) {
        Cursor cursor = null;
        int lastId = minId;
        try {
            String[] projection = new String[]{"_id", "_data", "_size", "duration", "width", "height"};

            String selection = "_id<" + minId + " and _size>102400";
            String sort = "_id DESC LIMIT 3000";
            // From Android R the query goes through a Bundle of query arguments, where sort
            // direction 1 means descending, so both branches apply the same filter, order and
            // limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle args = new Bundle();
                args.putString("android:query-arg-sql-selection", selection);
                args.putStringArray("android:query-arg-sql-selection-args", null);
                args.putStringArray("android:query-arg-sort-columns", new String[]{"_id"});
                args.putInt("android:query-arg-sort-direction", 1);
                args.putInt("android:query-arg-limit", 3000);
                cursor = context.getContentResolver().query(contentUri, projection, args, null);
            } else {
                cursor = context.getContentResolver().query(contentUri, projection, selection, null, sort);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Taken before the file check so skipped rows still move the page boundary
                    // forward.
                    lastId = cursor.getInt(0);
                    String path = cursor.getString(1);
                    File file = new File(path);
                    if (file.isDirectory() || !file.exists()) {
                        continue;
                    }

                    MediaItem item = new MediaItem();
                    item.setPath(path);
                    item.setDateModified(file.lastModified());
                    item.setMediaStoreId(lastId);
                    item.setTitle(FileUtils.getTitleFromPath(item.getPath()));
                    item.setSize(cursor.getLong(2));
                    item.setDuration(cursor.getInt(3));
                    item.setWidth(cursor.getInt(4));
                    item.setHeight(cursor.getInt(5));
                    items.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error("VideoSourceSync", e);
            return -1;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return lastId;
    }

    /**
     * A failed page returns null and drops rows already collected, so scanMedia then changes
     * nothing.
     */
    private List collectVideos(Context context) {
        ArrayList videos = new ArrayList();
        Uri[] contentUris = new Uri[]{MediaStore.Video.Media.INTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
        for (Uri contentUri : contentUris) {
            if (!scanUri(context, contentUri, videos)) {
                return null;
            }
        }
        return videos;
    }

    // Pages through the media store by descending id until a query returns no more rows.
    private boolean scanUri(Context context, Uri contentUri, List<MediaItem> items) {
        // Example: a first page ending at id 6001 makes the next query use _id<6001; when a query
        // returns no rows, queryVideos hands back 6001 again and the loop ends.
        int minId = Integer.MAX_VALUE;

        while (true) {
            int newMinId = queryVideos(context, contentUri, items, minId);
            if (newMinId == -1) {
                return false;
            }
            if (newMinId == minId) {
                return true;
            }

            minId = newMinId;
        }
    }

    private MediaItem findItemByPath(List<MediaItem> items, String path) {
        for (MediaItem item : items) {
            if (path.equals(item.getPath())) {
                return item;
            }
        }
        return null;
    }

    private ScanResult scanMedia(Context context) {
        ScanResult result = new ScanResult();
        // Without mounted external storage, or when the stored items can't be read, the empty
        // result leaves changed false.
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            return result;
        }

        List<MediaItem> folders = MediaDao.getAllItems(true);
        if (folders == null) {
            return result;
        }
        result.hasMedia = !folders.isEmpty();

        List<MediaItem> scanned = collectVideos(context);
        if (scanned != null) {
                List<MediaItem> toAdd = new ArrayList<>();
                List<MediaItem> toUpdate = new ArrayList<>();
                List<MediaItem> toRemove = new ArrayList<>();
                // Stored entries whose file is gone move into toRemove, and their rows are
                // dropped; folders keeps the entries whose file is still there.
                ListUtils.collectMatching(folders, toRemove, new PathFilter());

                // Matching is by exact path against the stored items that still exist, with a
                // linear search for each scanned item.
                for (MediaItem item : scanned) {
                    MediaItem existing = findItemByPath(folders, item.getPath());
                    if (existing == null) {
                        toAdd.add(item);
                    } else if (existing.getMediaStoreId() != item.getMediaStoreId() ||
                            existing.getDateModified() != item.getDateModified() ||
                            !existing.getTitle().equals(item.getTitle())) {
                        // Keeps the stored id so rewriting a changed item does not reset it.
                        item.setId(existing.getId());
                        toUpdate.add(item);
                    }
                }

                if (!toAdd.isEmpty()) {
                    MediaDao.insertItems(toAdd);
                    result.changed = true;
                }
                if (!toUpdate.isEmpty()) {
                    MediaDao.updateItems(toUpdate);
                    result.changed = true;
                }
                if (!toRemove.isEmpty()) {
                    MediaDao.removeItems(toRemove, true);
                    result.changed = true;
                }
            }
        return result;
    }

    /**
     * Clearing scanning first makes the next syncMedia post the finish event when nothing changed;
     * the event is also posted right away.
     */
    public void rescan() {
        scanning = false;
        MainThreadBus.getInstance().post(ValueFilter.create(1, -1));
        cancelAndScan();
    }

    public void cancelAndScan() {
        // Locking on the executor keeps the clear and the submit together, so concurrent callers
        // leave at most one pending scan behind whatever is running.
        synchronized (executor) {
            pendingQueue.clear();
            executor.execute(new ScanTask(AppHolder.getInstance().getApplication()));
        }
    }


    public void syncMedia(Context context) {
        // wasScanning is read before the scan, so when nothing changed the event below is posted
        // only for the first scan since start or since rescan.
        boolean hasPermission = PermissionUtils.hasPermissions(context, PermissionUtils.GROUP_VIDEO);
        boolean wasScanning = scanning;
        ScanResult result = scanMedia(context);
        if (!scanning && hasPermission) {
            scanning = true;
        }
        if (result.changed) {
            // A change hands the non-removed stored items to VideoController instead of posting
            // the event.
            VideoController.getInstance().retainItems(MediaDao.getAllItems(false));
        } else if (!wasScanning) {
            MainThreadBus.getInstance().post(ValueFilter.create(1, -1));
        }

    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Matches items whose stored path no longer exists on disk.
     */
    private static class PathFilter implements ListUtils.Condition {
        @Override
        public boolean matches(Object item) {
            return isValidItem((MediaItem) item);
        }

        public boolean isValidItem(MediaItem item) {
            return !FileUtils.exists(item.getPath());
        }
    }

    private static class ScanResult {
        public boolean hasMedia;
        public boolean changed;

        private ScanResult() {
        }
    }

    /**
     * Non-static so run can call the enclosing scanner's syncMedia with the application context
     * that cancelAndScan passes in.
     */
    private class ScanTask implements Runnable {
        private final Context context;

        ScanTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            syncMedia(context);
        }
    }
}
