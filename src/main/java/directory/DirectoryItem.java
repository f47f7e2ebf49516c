package directory;

/**
 * One row of the music folder tree: a folder ({@link FolderInfo}) or a track file
 * ({@link MusicItem}), with the folder that holds it.
 */
public abstract class DirectoryItem {
    /**
     * Null only for the root.
     */
    private final FolderInfo parent;
    private final String name;

    /**
     * The name is what rows are sorted by, case-insensitively.
     */
    protected DirectoryItem(FolderInfo parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public abstract boolean isFolder();

    public String getName() {
        return name;
    }

    /**
     * The folder holding this item; null for the root.
     */
    public FolderInfo getParent() {
        return parent;
    }
}
