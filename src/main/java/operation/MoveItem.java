package operation;

import android.content.Context;

import source.NamedFileSource;

/**
 * Moves the file (with its subtitle files) to the new path, into another folder or volume if
 * need be.
 */
public class MoveItem extends OperationItem {

    public MoveItem(NamedFileSource data) {
        super(data);
    }

    @Override
    protected boolean execute(Context context) {
        NamedFileSource source = (NamedFileSource) getData();
        // Copy is allowed, so a move to another volume goes through as a copy then a delete.
        return moveWithSubtitles(source.getPath(), source.getNewPath(), true, hasSubtitles());
    }
}
