package filebrowser;

import java.io.File;

/**
 * Turns a file found in a folder into a row of the file browser, or leaves it out.
 */
public abstract class FileItemFactory {

    /**
     * The row for the file, listed in parent; null to leave the file out.
     */
    public abstract FileItem createItem(FileFolder parent, File file);
}
