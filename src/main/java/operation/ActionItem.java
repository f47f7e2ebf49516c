package operation;

import android.content.Context;

import manager.MediaEventBus;
import source.FileSource;

/**
 * Deletes the file (with its subtitle files) and drops it from the system media store.
 */
public class ActionItem extends OperationItem {

    public ActionItem(FileSource data) {
        super(data);
    }

    @Override
    protected boolean execute(Context context) {
        String path = getData().getPath();
        // When the delete fails, the media store is not told, so it keeps a file still on disk.
        if (!deleteWithSubtitles(path, hasSubtitles())) {
            return false;
        }
        MediaEventBus.getInstance().notifyRemoved(path);
        return true;
    }
}
