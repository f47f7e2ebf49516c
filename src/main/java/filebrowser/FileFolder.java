package filebrowser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A folder row of the file browser, with its rows once listed and the scroll place to come back
 * to. The root has no parent.
 */
public class FileFolder extends FileItem {
    /**
     * Volatile because the background load sets it and the main thread reads it; it starts empty,
     * not null.
     */
    private volatile List<FileItem> items = Collections.emptyList();
    private int iconRes;
    private int scrollPosition;
    private int scrollOffset;

    public FileFolder(FileFolder parent) {
        super(parent);
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    public boolean isRoot() {
        // Root means no parent. A root may still have a path, when it stands for the only volume.
        return getParent() == null;
    }

    /**
     * The rows listed in the folder: subfolders first, then files, each by name.
     */
    public List<FileItem> getItems() {
        return items;
    }

    void setItems(List<FileItem> items) {
        this.items = items;
    }

    /**
     * How many of the rows are folders.
     */
    public int getSubfolderCount() {
        // Counts over the current list, so it is 0 until the folder has been listed.
        int count = 0;
        for (FileItem item : items) {
            if (item.isDirectory()) {
                count++;
            }
        }
        return count;
    }

    List<FileItem> getSubfolders() {
        List<FileItem> subfolders = new ArrayList<>();
        for (FileItem item : items) {
            if (item.isDirectory()) {
                subfolders.add(item);
            }
        }
        return subfolders;
    }

    /**
     * The drawable shown for the folder; 0 for the default one.
     */
    public int getIconRes() {
        return iconRes;
    }

    int getScrollPosition() {
        return scrollPosition;
    }

    int getScrollOffset() {
        return scrollOffset;
    }

    void setScroll(int position, int offset) {
        scrollPosition = position;
        scrollOffset = offset;
    }
}
