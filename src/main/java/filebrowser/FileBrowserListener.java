package filebrowser;

/**
 * Told on the main thread each time the file browser shows a folder.
 */
public interface FileBrowserListener {

    /**
     * @param folder the folder now shown, its rows listed
     * @param back   true when going back up or showing the root, so the saved scroll place may
     *               be restored
     */
    void updateFolder(FileFolder folder, boolean back);
}
