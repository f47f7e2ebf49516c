package operation;

import android.content.Context;

import java.io.File;

import source.NamedFileSource;

/**
 * Renames the file (with its subtitle files) to the new path. The new path may lie in another
 * folder, as when a folder is renamed file by file: the new folder is created and the old one is
 * removed once it is left empty.
 */
public class RenameItem extends OperationItem {

    public RenameItem(NamedFileSource data) {
        super(data);
    }

    @Override
    protected boolean execute(Context context) {
        NamedFileSource source = (NamedFileSource) getData();
        if (!moveWithSubtitles(source.getPath(), source.getNewPath(), false, hasSubtitles())) {
            return false;
        }
        File oldParent = new File(source.getPath()).getParentFile();
        File newParent = new File(source.getNewPath()).getParentFile();
        // When the file stays in its folder there is nothing to tidy; otherwise the old folder is
        // removed only once nothing is left in it.
        if (oldParent != null && !oldParent.equals(newParent)) {
            String[] left = oldParent.list();
            // list() gives null when the folder cannot be read, and such a folder is kept.
            if (left != null && left.length == 0) {
                oldParent.delete();
            }
        }
        return true;
    }
}
