/*
 * Finds songs whose files have identical contents and tracks which of them the user has picked. A
 * background ScanTask hashes every song of the full music list with MD5, groups songs that share a
 * hash, and publishes progress and the final groups through scanState. reload later trims those
 * groups to songs that are still present. Selection lives in one LinkedHashSet that is republished
 * through selection, and allSelected is kept in step by checkAllSelected after each change.
 * startScan and onCleared both cancel the running Scanner, so a stale task stops and does not post
 * its result.
 */
package app.audioui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.playlist.MusicGroup;

import data.MusicDataManager;

import executor.BackgroundExecutor;

import util.HexUtils;
import util.IoUtils;
import util.AppHolder;
import util.Logger;
import util.Scanner;
import util.SdkVersion;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DuplicateViewModel extends ViewModel {
    /**
     * Starts in the scanning state with no groups, so observers show progress before the first
     * scan posts anything. Background code writes it with postValue.
     */
    private final MutableLiveData scanState = new MutableLiveData(new ScanState(true, null, 0, 0, null));
    /**
     * Insertion-ordered set of picked songs. Each change mutates this same instance and sets it
     * again so observers are notified. setValue is used, so the selection methods must run on the
     * main thread.
     */
    private final MutableLiveData selection = new MutableLiveData(new LinkedHashSet<Music>());
    /**
     * Cancel handle of the most recent scan, created by startScan and checked by isScanning.
     */
    private Scanner scanner;
    /**
     * Cached result of checkAllSelected, or true right after selectDuplicatesOnly has selected
     * every duplicate.
     */
    private boolean allSelected;

    /**
     * Hashes every song on a background thread and groups equal hashes. It stops early once its
     * own scanner is cancelled.
     */
    private final class ScanTask implements Runnable {
        private final Scanner scanner;

        private ScanTask(Scanner scanner) {
            this.scanner = scanner;
        }

        @Override
        public void run() {
            List musicList = MusicDataManager.getInstance().getMusicList(new MusicSet(-1));
            List groupList = new ArrayList<>();
            int totalCount = musicList.size();
            ContentResolver contentResolver = AppHolder.getInstance().getContext().getContentResolver();
            if (totalCount > 0) {
                Map map = new HashMap<>();
                int processedCount = 0;
                Iterable<Music> musicIterable = musicList;
                for (Music music : musicIterable) {
                    // Checked before each song, so a cancel takes effect after the file being
                    // hashed is finished.
                    if (scanner.isCancelled()) {
                        break;
                    }
                    // Progress is the count processed before this song, so the first post shows 0
                    // of total.
                    scanState.postValue(new ScanState(true, music, processedCount++, totalCount, null));
                    String md5Hex = computeMd5(contentResolver, music);
                    if (Logger.enabled) {
                        android.util.Log .e("TAG", "process fileMD5:" + md5Hex);
                    }
                    // Songs whose file could not be read get a null hash and are left out of every
                    // group.
                    if (md5Hex != null) {
                        MusicGroup group = (MusicGroup) map.get(md5Hex);
                        // The first song with a hash only creates a group in map. The group joins
                        // groupList when a second song matches, so groupList holds only groups of
                        // two or more. For songs A, B and C where A and C match, A and B each
                        // start a group, C joins A's group, and groupList ends as one group [A,
                        // C].
                        if (group != null) {
                            if (Logger.enabled) {
                                android.util.Log .e("TAG", "process :" + group.getHead().getTitle());
                            }
                            // Keeps a group of three or more songs from being listed twice.
                            if (!groupList.contains(group)) {
                                groupList.add(group);
                            }
                            group.add(music);
                        } else {
                            map.put(md5Hex, new MusicGroup(music));
                        }
                    }
                }
            }
            for (MusicGroup group : (List<MusicGroup>) groupList) {
                group.sort();
            }
            // A cancelled scan posts no final state, so it does not overwrite the state of the
            // scan that replaced it.
            if (!scanner.isCancelled()) {
                scanState.postValue(new ScanState(false, null, 0, totalCount, groupList));
            }
        }

        /**
         * Streams the song through MD5 in 8 KB chunks and returns the digest as hex, or null if
         * opening or reading fails.
         */
        public String computeMd5(ContentResolver contentResolver, Music music) {
            InputStream inputStream = null;
            try {
                // With scoped storage the file is opened through its media-store URI built from
                // the song id; otherwise it is opened by its file path.
                if (SdkVersion.hasScopedStorage()) {
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId());
                    inputStream = contentResolver.openInputStream(uri);
                } else {
                    inputStream = new FileInputStream(music.getPath());
                }
                byte[] buffer = new byte[8192];
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    messageDigest.update(buffer, 0, bytesRead);
                }
                byte[] byteArray = messageDigest.digest();
                return HexUtils.toHex(byteArray);
            } catch (Exception exception) {
                Logger.error("MD5Util", exception);
            } finally {
                IoUtils.closeQuietly(inputStream);
            }
            return null;
        }
    }

    /**
     * Immutable snapshot of scan progress or result. groups stays null until a scan finishes.
     */
    public static final class ScanState {
        ScanState(boolean scanning, Music currentMusic, int progress, int total, List groups) {
            this.scanning = scanning;
            this.currentMusic = currentMusic;
            this.progress = progress;
            this.total = total;
            this.groups = groups;
        }

        public final boolean scanning;
        public final Music currentMusic;
        public final int progress;
        public final int total;
        public final List groups;
    }

    public LiveData getScanState() {
        return this.scanState;
    }

    public LiveData getSelection() {
        return this.selection;
    }

    /**
     * Reports whether startScan has created a scanner.
     */
    public boolean isScanning() {
        return this.scanner != null;
    }

    public boolean isSelected(Music item) {
        Set selectedSet = (Set) this.selection.getValue();
        // A missing set counts as nothing selected.
        return selectedSet == null ? false : selectedSet.contains(item);
    }

    public boolean isAllSelected() {
        return this.allSelected;
    }

    /**
     * Clears the selection first. If a finished scan has groups, it then rebuilds them in the
     * background, keeping only songs still in the music list.
     */
    public void reload() {
        Set selectedSet = (Set) this.selection.getValue();
        if (selectedSet == null) {
            selectedSet = new LinkedHashSet<Music>();
        }
        // Cleared in place so the published set keeps its identity.
        selectedSet.clear();
        this.allSelected = false;
        this.selection.setValue(selectedSet);
        ScanState state = (ScanState) scanState.getValue();
        if (state == null || state.scanning || state.groups == null) return;
        if (state.groups.isEmpty()) return;
        List groups = state.groups;
        BackgroundExecutor.getExecutor().execute(() -> {
            List<Music> cached = MusicDataManager.getInstance().getMusicList(new MusicSet(-1));
            List<MusicGroup> updated = new ArrayList();
            for (MusicGroup group : (List<MusicGroup>) groups) {
                List<Music> clone = new ArrayList<>();
                for (int index = 0; index < group.size(); index++) {
                    Music item = (Music) group.get(index);
                    // Members no longer in the current list are dropped, matched by Music
                    // equality.
                    if (cached.contains(item)) {
                        clone.add(item);
                    }
                }
                // A group left with one song is no longer a duplicate and is dropped. A group [A,
                // B, C] with B removed becomes [A, C]; a group [A, B] with B removed disappears.
                if (clone.size() > 1) {
                    // The rebuilt group is headed by the first surviving song and keeps the old
                    // expanded state.
                    MusicGroup creatd = new MusicGroup((Music) clone.get(0));
                    creatd.setExpanded(group.isExpanded());
                    creatd.setSongs(clone);
                    updated.add(creatd);
                }
            }
            // Posted with progress and total of 0, so total no longer holds the scanned song
            // count.
            scanState.postValue(new ScanState(false, null, 0, 0, updated));
        });
    }

    public void setSelected(Music item, boolean selected) {
        Set selectedSet = (Set) this.selection.getValue();
        if (selectedSet == null) {
            selectedSet = new LinkedHashSet<Music>();
        }
        if (selected) {
            selectedSet.add(item);
        } else {
            selectedSet.remove(item);
        }
        // allSelected is recomputed against the current groups after every single change.
        boolean currentAllSelected = checkAllSelected(selectedSet);
        this.allSelected = currentAllSelected;
        this.selection.setValue(selectedSet);
    }

    public void startScan() {
        // The old task sees the cancel and skips its final post, so it cannot replace the new
        // scan's state.
        if (this.scanner != null) {
            this.scanner.cancel();
        }
        // Observers are reset to the scanning state before the new task starts.
        this.scanState.postValue(new ScanState(true, null, 0, 0, null));
        this.scanner = new Scanner();
        BackgroundExecutor.getExecutor().execute(new ScanTask(this.scanner));
    }

    /**
     * Acts as a toggle. When everything is already selected it clears the selection; otherwise it
     * selects every song except the first of each group. For groups [A, B, C] and [D, E] it
     * selects B, C and E. While a scan runs or when there are no groups, nothing changes.
     */
    public void selectDuplicatesOnly() {
        Set selectedSet = (Set) this.selection.getValue();
        if (selectedSet == null) {
            selectedSet = new LinkedHashSet<Music>();
        }
        if (isAllSelected()) {
            selectedSet.clear();
            this.allSelected = false;
            this.selection.setValue(selectedSet);
            return;
        }
        ScanState state = (ScanState) this.scanState.getValue();
        if (state != null && !state.scanning && state.groups != null) {
            if (!state.groups.isEmpty()) {
                selectedSet.clear();
                for (MusicGroup group : (List<MusicGroup>) state.groups) {
                    int size = group.size();
                    if (size <= 1) continue;
                    for (int i = 1; i < size; i++) {
                        Music music = (Music) group.get(i);
                        selectedSet.add(music);
                    }
                }
                this.allSelected = true;
                this.selection.setValue(selectedSet);
            }
        }
    }

    @Override
    protected void onCleared() {
        // Stops a running scan once the ViewModel is discarded.
        if (this.scanner != null) {
            this.scanner.cancel();
        }
        super.onCleared();
    }

    // True when every duplicate except the first of each group is selected.
    private boolean checkAllSelected(Set selectedSet) {
        boolean global = true;
        ScanState state = (ScanState) this.scanState.getValue();
        if (state == null || state.scanning || state.groups == null) {
            global = false;
        } else if (state.groups.isEmpty()) {
            global = false;
        } else if (selectedSet.isEmpty()) {
            global = false;
        } else {
            // Songs outside every group do not affect the result. With groups [A, B] and [C, D],
            // the selection {B, D} gives true. {A, B, D} gives false because A heads its group,
            // and {B} gives false because D is missing.
            boolean globals = true;
            for (MusicGroup group : (List<MusicGroup>) state.groups) {
                int size = group.size();
                if (size > 0) {
                    int i = 0;
                    while (i < size) {
                        Music music = (Music) group.get(i);
                        // Index 0 must be unselected and every later index selected. break leaves
                        // only this group; later groups are still walked but cannot bring back
                        // true.
                        if (i == 0 ? selectedSet.contains(music) : !selectedSet.contains(music)) {
                            globals = false;
                            break;
                        }
                        ++i;
                    }
                }
            }
            global = globals;
        }
        return global;
    }
}
