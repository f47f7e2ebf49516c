package deletecallback;

import android.content.Context;
import android.provider.MediaStore;

import filedelete.DeleteItem;
import util.Logger;

/**
 * Per-item callback of FileDeleter, run on its background thread. The base removes the media-store
 * row of a deleted file, so other apps stop listing it; subclasses call super and add their own
 * bookkeeping.
 */
public class DeleteResultCallback {

    public void onItemDeleted(Context context, DeleteItem item, boolean ok) {
        // A failed delete keeps its media-store row.
        if (!ok || context == null || item.getPath() == null) {
            return;
        }
        try {
            // The row is matched by file path in the DATA column of the external volume.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{item.getPath()});
        } catch (Exception e) {
            // A failure here is only logged and does not reach FileDeleter.
            Logger.error("DeleteResultCallback", e);
        }
    }
}
