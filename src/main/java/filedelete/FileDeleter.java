package filedelete;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import data.BackgroundTask;
import deletecallback.DeleteResultCallback;
import util.Logger;
import util.MainHandler;

/**
 * Deletes files on a background thread. The per-item callback runs on that thread right after
 * each item; the completion listener runs once on the main thread with the deleted paths.
 */
public final class FileDeleter {

    /**
     * Told on the main thread when every item has been tried.
     */
    public interface OnDeleteCompleteListener {
        /**
         * deleteFilePaths holds the paths that were deleted, num their count.
         */
        void onDeleteComplete(List deleteFilePaths, int num);
    }

    private FileDeleter() {
    }

    public static void delete(final Context context, final List<DeleteItem> items, final DeleteResultCallback callback,
                              final OnDeleteCompleteListener listener) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final List<String> deleted = new ArrayList<>();
                for (DeleteItem item : items) {
                    boolean ok = deleteFile(item.getPath());
                    if (ok) {
                        deleted.add(item.getPath());
                    }
                    if (callback != null) {
                        // A failing callback is logged, so the remaining items are still deleted.
                        try {
                            callback.onItemDeleted(context, item, ok);
                        } catch (Exception e) {
                            Logger.error("FileDeleter", e);
                        }
                    }
                }
                // With no listener nothing is posted; results then come only through the per-item
                // callback.
                if (listener != null) {
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // num always equals the list size; failed items are absent from the
                            // list.
                            listener.onDeleteComplete(deleted, deleted.size());
                        }
                    });
                }
            }
        });
    }

    /**
     * True when the file is gone afterwards; a file that was already missing counts as deleted.
     */
    private static boolean deleteFile(String path) {
        // Null or empty paths count as failures without touching the file system.
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        try {
            // delete() returns false for a missing file, so exists() turns that into success. A
            // non-empty folder stays and fails.
            return file.delete() || !file.exists();
        } catch (SecurityException e) {
            Logger.error("FileDeleter", e);
            return false;
        }
    }
}
