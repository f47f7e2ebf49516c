package scan;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.bundle.ArgBundle;
import model.DuplicateGroup;

/**
 * Finds duplicate videos: videos with the same file size and the same duration.
 */
public class DuplicateScanner {

    /**
     * Volatile, so a release from another thread stops the loop.
     */
    private volatile boolean released;

    /**
     * Groups the videos by size and duration and returns the groups holding more than one video,
     * in the order their first video appears. Videos of unknown size are skipped.
     */
    public List<DuplicateGroup> findDuplicates(List<MediaItem> items) {
        Map<String, DuplicateGroup> groups = new LinkedHashMap<>();
        if (items != null) {
            for (MediaItem item : items) {
                // After release the groups found so far are still filtered and returned.
                if (released) {
                    break;
                }
                if (item.getSize() <= 0) {
                    continue;
                }
                // Videos fall in one group only when both numbers match exactly. For example, size
                // 1048576 with duration 60000 gives "1048576:60000".
                String key = item.getSize() + ":" + item.getDuration();
                DuplicateGroup group = groups.get(key);
                if (group == null) {
                    group = new DuplicateGroup();
                    groups.put(key, group);
                }
                group.add(item);
            }
        }
        List<DuplicateGroup> result = new ArrayList<>();
        for (DuplicateGroup group : groups.values()) {
            // A group with one video has no duplicate and is dropped.
            if (group.getCount() > 1) {
                result.add(group);
            }
        }
        return result;
    }

    /**
     * Returns the number of videos in the groups (Integer, index 0) and their total size
     * (Long, index 1).
     */
    public ArgBundle summarize(List groups) {
        int count = 0;
        long size = 0;
        if (groups != null) {
            for (Object obj : groups) {
                // Every video of a group counts, the first one included. Each element must be a
                // DuplicateGroup, or the cast throws.
                for (MediaItem item : ((DuplicateGroup) obj).getItems()) {
                    count++;
                    size += item.getSize();
                }
            }
        }
        // count boxes to Integer and size to Long, which fixes the types at indices 0 and 1.
        return ArgBundle.of(count, size);
    }

    /** Stops a scan in progress; the scanner is not used afterwards. */
    public void release() {
        released = true;
    }
}
