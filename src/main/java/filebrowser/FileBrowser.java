package filebrowser;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import android.view.View;

import executor.BackgroundExecutor;
import util.AppHolder;
import util.FileUtils;
import util.MainHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Walks the device's folders for a list screen: lists a folder on a background thread, turning
 * each file into a row through the factory, and shows it to the listeners on the main thread.
 * The root lists the shared storage volumes, or the contents of the only one. Going back shows
 * the parent again.
 */
public class FileBrowser {

    /**
     * Asked before a folder without what the screen looks for is shown.
     */
    public interface OnEmptyFolderListener {
        /**
         * @param subfolders the folder's subfolder rows
         * @param folder     the folder, its rows listed
         * @return true to stay in the current folder instead of showing this one
         */
        boolean onEmptyFolder(List<FileItem> subfolders, FileFolder folder);
    }

    /**
     * Folders sort before files, then by name ignoring case. String.valueOf turns a null name into
     * "null", so sorting never throws.
     */
    private static final Comparator<FileItem> ORDER = new Comparator<FileItem>() {
        @Override
        public int compare(FileItem a, FileItem b) {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.getName()), String.valueOf(b.getName()));
        }
    };

    private final FileItemFactory factory;
    /**
     * A set, so one object set as both listeners is told once; insertion order tells listener
     * first.
     */
    private final Set<FileBrowserListener> listeners = new LinkedHashSet<>();
    private FileBrowserListener listener;
    private FileBrowserListener folderListener;
    private OnEmptyFolderListener emptyFolderListener;
    private FileFolder currentFolder;
    /** Counts loads, so only the latest one is shown. */
    private int generation;
    /**
     * Once set, no later load result reaches a listener.
     */
    private boolean destroyed;

    public FileBrowser(FileItemFactory factory) {
        this.factory = factory;
    }

    public void setListener(FileBrowserListener listener) {
        this.listener = listener;
        updateListeners();
    }

    /**
     * A second listener, told of the same folders; one object set as both is told once.
     */
    public void setFolderListener(FileBrowserListener folderListener) {
        this.folderListener = folderListener;
        updateListeners();
    }

    private void updateListeners() {
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
        if (folderListener != null) {
            listeners.add(folderListener);
        }
    }

    public void setOnEmptyFolderListener(OnEmptyFolderListener emptyFolderListener) {
        this.emptyFolderListener = emptyFolderListener;
    }

    /**
     * The folder shown last; null before the root is shown.
     */
    public FileFolder getCurrentFolder() {
        return currentFolder;
    }

    /**
     * Lists and shows the root.
     */
    public void loadRoot() {
        Context context = AppHolder.getInstance().getApplication();
        final List<String> volumes = FileUtils.getStoragePaths(context);
        final FileFolder root = new FileFolder(null);
        // One volume: its contents become the root, loaded like any folder. Several: each volume
        // becomes a row of a pathless root.
        if (volumes.size() == 1) {
            root.setPath(volumes.get(0));
            root.setName(FileUtils.getFileName(volumes.get(0)));
            load(root, true);
            return;
        }
        // Taken on the calling thread, so a later load or goBack makes this result stale.
        final int load = ++generation;
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<FileItem> items = new ArrayList<>();
                for (String volume : volumes) {
                    FileItem item = factory.createItem(root, new File(volume));
                    if (item != null) {
                        items.add(item);
                    }
                }
                // Volume rows keep the order FileUtils gave them; unlike folder contents they are
                // not sorted.
                root.setItems(items);
                show(load, root, true);
            }
        });
    }

    /**
     * Lists the folder and shows it, unless the empty-folder listener keeps the current one.
     *
     * @param back passed on to the listeners: whether the saved scroll place may be restored
     */
    public void loadFolder(FileFolder folder, boolean back) {
        // A root without a path is the volume list, rebuilt rather than listed from disk.
        if (folder.isRoot() && folder.getPath() == null) {
            loadRoot();
            return;
        }
        load(folder, back);
    }

    private void load(final FileFolder folder, final boolean back) {
        final int load = ++generation;
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<FileItem> items = new ArrayList<>();
                // listFiles returns null for an unreadable folder or a non-folder; that shows as
                // an empty folder.
                File[] files = folder.getPath() == null ? null : new File(folder.getPath()).listFiles();
                if (files != null) {
                    for (File file : files) {
                        FileItem item = factory.createItem(folder, file);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
                Collections.sort(items, ORDER);
                folder.setItems(items);
                show(load, folder, back);
            }
        });
    }

    private void show(final int load, final FileFolder folder, final boolean back) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Drops results overtaken by a newer load or goBack, and everything after destroy.
                if (destroyed || load != generation) {
                    return;
                }
                // Asked on every forward move into a non-root folder. Returning true leaves
                // currentFolder unchanged and tells no listener.
                if (!folder.isRoot() && !back && emptyFolderListener != null
                        && emptyFolderListener.onEmptyFolder(folder.getSubfolders(), folder)) {
                    return;
                }
                currentFolder = folder;
                // Iterates a copy, so a listener may change the listeners while being told.
                for (FileBrowserListener each : new ArrayList<>(listeners)) {
                    each.updateFolder(folder, back);
                }
            }
        });
    }

    /**
     * Shows the parent of the current folder.
     *
     * @return false at the root, where there is nothing to go back to
     */
    public boolean goBack() {
        if (currentFolder == null || currentFolder.isRoot()) {
            return false;
        }
        FileFolder parent = currentFolder.getParent();
        // The volume list is shown from its kept rows without relisting; bumping generation drops
        // any load still pending.
        if (parent.isRoot() && parent.getPath() == null) {
            generation++;
            currentFolder = parent;
            for (FileBrowserListener each : new ArrayList<>(listeners)) {
                each.updateFolder(parent, true);
            }
            return true;
        }
        // Other parents are relisted from disk, so changes made meanwhile show up.
        load(parent, true);
        return true;
    }

    /**
     * Keeps the list's scroll place on the current folder.
     */
    public void saveScrollPosition(LinearLayoutManager layoutManager) {
        if (currentFolder == null) {
            return;
        }
        // Saves the first visible row and its top offset, so restoring puts that row back at the
        // same pixel place.
        View first = layoutManager.getChildAt(0);
        if (first == null) {
            // Nothing laid out: the top is saved.
            currentFolder.setScroll(0, 0);
        } else {
            currentFolder.setScroll(layoutManager.getPosition(first), first.getTop());
        }
    }

    /**
     * Scrolls the list to the place saved on the current folder.
     */
    public void restoreScrollPosition(LinearLayoutManager layoutManager) {
        if (currentFolder != null) {
            layoutManager.scrollToPositionWithOffset(currentFolder.getScrollPosition(), currentFolder.getScrollOffset());
        }
    }

    /**
     * Stops showing folders; loads still running are dropped.
     */
    public void destroy() {
        destroyed = true;
        listeners.clear();
        listener = null;
        folderListener = null;
        emptyFolderListener = null;
    }
}
