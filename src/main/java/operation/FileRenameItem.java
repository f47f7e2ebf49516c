package operation;

import android.content.Context;

import source.NamedFileSource;

/**
 * Renames the file with java.io (a subtitle file, or a media item's file with its subtitle
 * files); the file is never copied.
 */
public class FileRenameItem extends OperationItem {

    public FileRenameItem(NamedFileSource data) {
        super(data);
    }

    @Override
    protected boolean execute(Context context) {
        NamedFileSource source = (NamedFileSource) getData();
        // Without copy, a rename that renameTo refuses, such as one across volumes, fails instead
        // of copying.
        return moveWithSubtitles(source.getPath(), source.getNewPath(), false, hasSubtitles());
    }
}
