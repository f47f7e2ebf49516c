package filebrowser;

/**
 * A file row of the file browser.
 */
public class FileEntry extends FileItem {

    /**
     * Every file row; isDirectory is always false, so it sorts after folders.
     */
    public FileEntry(FileFolder parent) {
        super(parent);
    }

    @Override
    public boolean isDirectory() {
        return false;
    }
}
