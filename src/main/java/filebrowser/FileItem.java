package filebrowser;

/**
 * A row of the file browser: a folder ({@link FileFolder}) or a file ({@link FileEntry}), with
 * its name, its path and the folder it was listed in.
 */
public abstract class FileItem {
    /**
     * Fixed at creation; goBack relies on it to find the folder to show.
     */
    private final FileFolder parent;
    private String name;
    private String path;

    protected FileItem(FileFolder parent) {
        this.parent = parent;
    }

    public abstract boolean isDirectory();

    /**
     * The folder this item was listed in; null for the root.
     */
    public FileFolder getParent() {
        return parent;
    }

    /**
     * Null until set; the browser's sort treats a null name as "null".
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
