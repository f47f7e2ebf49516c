package directory;

import android.view.View;

/**
 * Told when a folder or track row of the folder tree is tapped; view is the row or the part of
 * it that was tapped.
 */
public interface DirectoryListener {
    /**
     * Use isFolder() to tell a folder from a track before casting item.
     */
    void onItemClick(DirectoryItem item, View view);
}
