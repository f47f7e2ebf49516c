/*
 * Hides, unhides, deletes and renames media and subtitle files. Each request becomes operation
 * items run by OperationManager, and per-item and finish callbacks keep the media database, the
 * play queue and event listeners in step. Hidden items are kept out of the media database and
 * stored as JSON arrays in two files under HIDE_DIR: type 0 is music, any other type is video.
 * loadHidden reads these files and saveHidden rewrites them whole. The hide and unhide flows load
 * the hidden list once before the task, then edit that in-memory copy and rewrite the file after
 * every successful item, so a batch that stops partway still leaves the file matching what was
 * moved.
 */
package app.storage;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.lyric.entity.VideoSubtitleFile;
import com.prisario.video.activity.HideVideoActivity;
import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.AESUtil;

import app.db.MediaDao;
import app.dialog.LyricFileDialog;
import app.dialog.ProgressDialogHandler;
import app.event.MainThreadBus;
import app.playback.MediaItemUtils;
import app.playback.PlayQueue;
import app.playback.VideoController;

import data.MediaTaskData;
import executor.BackgroundExecutor;
import naming.NameReplacer;
import app.db.sort.MediaSetSorter;
import storage.PathHelper;
import subtitle.SubtitleFileUtils;

import util.FileUtils;
import util.IoUtils;
import util.ListUtils;
import util.Logger;
import util.MainHandler;
import util.SdkVersion;
import util.ToastUtil;

import manager.MediaEventBus;
import manager.OperationManager;

import operation.ActionItem;
import operation.FileRenameItem;
import operation.MoveItem;
import operation.OperationItem;
import operation.OperationTask;
import operation.RenameItem;

import listener.OperationListener;

import source.DefaultDialogHandler;
import source.FileSource;
import source.NamedFileSource;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class HiddenMediaHelper {
    /**
     * Resolved once at class load from the external storage root and ends in a slash; only the two
     * hidden-list files are opened here directly.
     */
    public static final String HIDE_DIR = Environment.getExternalStorageDirectory() + "/VideoPlayer/Hide_File/";

    /**
     * Moves each item back to the path PathHelper.getOriginalPath derives from its current path,
     * with a progress dialog. Items that fail to move stay in the hidden list and keep their path.
     */
    public static void unhideMedia(final Context context, List items, final int type) {
        // Shared by every item callback of this task; each success removes the matching entry from
        // this copy and rewrites the file.
        final List hiddenLs = type == 0 ? getHiddenMusic() : getHiddenVideo();
        List tasks = ListUtils.map(items, new ListUtils.Converter<MediaItem, OperationItem>() {
            @Override
            public OperationItem convert(MediaItem item) {
                String newPath = PathHelper.getOriginalPath(item.getPath());
                return new MoveItem(new MediaTaskData(item, newPath));
            }
        });
        OperationTask operationTask = new OperationTask(context, tasks).setProgressHandler(new ProgressDialogHandler(context.getString(R.string.video_unhide_message)))
                .setItemListener(new OperationListener() {
            @Override
            public void onItemStart(Context context, OperationItem item) {

            }

            @Override
            public void onItemResult(Context context, OperationItem item, boolean success) {
                // After a successful move the item takes its restored path and goes back into the
                // media database, which hideMedia removed it from.
                if (success) {
                    MediaTaskData data = (MediaTaskData) item.getData();
                    MediaItem mediaItem = data.getItem();
                    hiddenLs.remove(mediaItem);
                    saveHidden(hiddenLs, type);
                    mediaItem.setPath(data.getNewPath());
                    List itemLs = MediaItemUtils.singletonList(mediaItem);
                    MediaDao.insertItems(itemLs);
                    // The list-changed notice is sent here only when removeItems returns no result
                    // or reports the queue unchanged; the same check recurs in the other flows.
                    PlayQueue.QueueResult result = VideoController.getInstance().removeItems(itemLs);
                    if (result == null || !result.isQueueChanged()) {
                        VideoController.getInstance().notifyMusicListChanged();
                    }
                }
            }
        }).setFinishCallback(new OperationTask.FinishCallback() {
            @Override
            public void onFinished(List finishedLs, int successCount) {
                // The error toast appears when nothing moved or the task gave no finished list;
                // the music-list notice below goes out in both cases.
                if (finishedLs != null && successCount > 0) {
                    ToastUtil.show(context, R.string.video_cancel_hide);
                } else {
                    ToastUtil.show(context, R.string.video_cancel_hide_error);
                }
                VideoController.getInstance().notifyMusicListChanged();
            }
        });
        OperationManager.getInstance().execute(operationTask);
    }

    /**
     * With isVideo, each item becomes an ActionItem run through OperationManager, and
     * DeleteFinishCallback finishes up. Otherwise no operation task is built, and deleteFiles runs
     * directly on the background executor. del marks items taken from the hidden video list: those
     * are removed from that list rather than from the media database.
     */
    public static void deleteMedia(final Context context, final List items, int mediaType, final boolean del, final boolean isVideo) {
        if (isVideo) {
            List tasks = ListUtils.map(items, new ListUtils.Converter<MediaItem, OperationItem>() {
                @Override
                public OperationItem convert(MediaItem item) {
                    return new ActionItem(new MediaTaskData(item));
                }
            });
            OperationTask operationTask = new OperationTask(context, tasks).setItemListener(new OperationListener() {
                @Override
                public void onItemStart(Context context, OperationItem item) {

                }

                @Override
                public void onItemResult(Context context, OperationItem item, boolean success) {
                    if (success) {
                        MediaItem mediaItem = ((MediaTaskData) item.getData()).getItem();
                        List itemLs = MediaItemUtils.singletonList(mediaItem);
                        if (mediaItem != null) {
                            // Reloads the hidden video list for every item and rewrites it without
                            // this one, so the file stays in step item by item.
                            if (del) {
                                List hiddenVideo = HiddenMediaHelper.getHiddenVideo();
                                hiddenVideo.remove(mediaItem);
                                HiddenMediaHelper.saveHidden(hiddenVideo, 1);
                            } else {
                                MediaDao.removeItems(itemLs, true);
                            }
                            PlayQueue.QueueResult result = VideoController.getInstance().removeItems(itemLs);
                            if (result == null || !result.isQueueChanged()) {
                                VideoController.getInstance().notifyMusicListChanged();
                            }
                        }
                    }
                }
            }).setFinishCallback(new DeleteFinishCallback(context, items));
            OperationManager.getInstance().execute(operationTask);
            return;
        }
        // Non-video branch: no progress dialog and no per-item results; the success toast is shown
        // whatever deleteFiles did.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HiddenMediaHelper.deleteFiles(context, items);
                // Closing the player screen is posted to the main thread. The toast call after it
                // is made straight from the background thread, so the two may happen in either
                // order.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (context instanceof VideoPlayActivity) {
                            ((VideoPlayActivity) context).finish();
                        }
                    }
                });
                ToastUtil.show(context, R.string.video_delete_succeed);
            }
        });
    }

    /**
     * Removes the items from the media database on the calling thread, then posts the play-queue
     * update to the main thread. deleteMedia and DeleteFilesRunnable call it from background
     * threads.
     */
    public static void deleteFiles(Context context, final List items) {
        MediaDao.removeItems(items, false);
        MainHandler.getInstance().post(() -> {
            PlayQueue.QueueResult result = VideoController.getInstance().removeItems(items);
            if (result == null || !result.isQueueChanged()) {
                VideoController.getInstance().notifyMusicListChanged();
            }
        });
    }

    /**
     * Deletes one subtitle file through a single ActionItem whose source gives only a path. On
     * success, applySubtitleChange is told the file has no new path (null), and its callback shows
     * a toast and posts a LyricFileInfo with both fields null on the main-thread bus.
     */
    public static void deleteSubtitle(Context context, final VideoSubtitleFile file) {
        List items = new ArrayList();
        items.add(new ActionItem(new FileSource() {
            @Override
            public Uri getUri(int i) {
                // Returns null for every index, so the file path is the only way this source names
                // the subtitle.
                return null;
            }

            @Override
            public String getPath() {
                return file.getFilePath();
            }
        }));
        OperationTask task = new OperationTask(context, items).setProgressHandler(new DefaultDialogHandler());
        task.setItemListener(new OperationListener() {
            @Override
            public void onItemStart(Context context, OperationItem item) {

            }

            @Override
            public void onItemResult(Context context, OperationItem item, boolean success) {
                if (success) {
                    SubtitleFileUtils.applySubtitleChange(file.getFilePath(), null, new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(context, R.string.video_equize_edit_delete_success);
                            MainThreadBus.getInstance().post(new LyricFileDialog.LyricFileInfo(null, null));
                        }
                    });
                } else {
                    ToastUtil.show(context, R.string.video_delete_error);
                }
            }
        });
        OperationManager.getInstance().execute(task);
    }

    /**
     * Rebuilds MediaItems from the type's hidden-list file. An entry is dropped when its path does
     * not exist on disk. The LinkedHashSet collapses entries that MediaItem equality treats as the
     * same, and keeps the file's order. Any exception from reading or parsing is logged, and the
     * items built before it are still returned, so callers get a possibly empty or partial list
     * and never an exception.
     */
    private static ArrayList loadHidden(int type) {
        LinkedHashSet items = new LinkedHashSet();
        String fileName = type == 0 ? ".hide_music" : ".hide_video";
        String json = IoUtils.readString(new File(HIDE_DIR, fileName));
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                MediaItem mediaItem = new MediaItem();
                // Missing keys fall back to 0 or "unknown"; lrcPath has no default, and org.json's
                // optString then gives an empty string.
                mediaItem.setId(object.optInt("_id", 0));
                mediaItem.setTitle(object.optString("title", "unknown"));
                mediaItem.setPath(object.optString("path", "unknown"));
                mediaItem.setSize(object.optLong("size", 0));
                mediaItem.setDuration(object.optInt("duration", 0));
                mediaItem.setSubtitlePath(object.optString("lrcPath"));
                mediaItem.setDateModified(object.optLong("dateTaken", 0));
                mediaItem.setWidth(object.optInt("width", 0));
                mediaItem.setHeight(object.optInt("height", 0));
                mediaItem.setLastPlayTime(object.optLong("recentPlayTime", 0));
                mediaItem.setResumePosition(object.optInt("rememberTime", 0));
                mediaItem.setSelected(true);
                mediaItem.setType(type);
                if (FileUtils.exists(mediaItem.getPath())) {
                    // An entry saved without a title still reads "unknown" here. It gets a title
                    // from AESUtil.decrypt applied to its file name, and its date is replaced by
                    // the file's last-modified time.
                    if (!mediaItem.getPath().equals("unknown") && mediaItem.getTitle().equals("unknown")) {
                        File file = new File(mediaItem.getPath());
                        mediaItem.setTitle(AESUtil.decrypt(file.getName()));
                        mediaItem.setDateModified(file.lastModified());
                    }
                    items.add(mediaItem);
                }
            }
        } catch (Exception e) {
            Logger.error("MediaSafe", e);
        }
        // Each call reads the file again and returns a new ArrayList, so lists from separate calls
        // can be edited and sorted independently.
        return new ArrayList(items);
    }

    public static ArrayList getHiddenMusic() {
        return loadHidden(0);
    }

    public static ArrayList getHiddenVideo() {
        // The video list is sorted with MediaSetSorter.of(-14) before it is returned; the music
        // list keeps file order.
        MediaSetSorter sorter = MediaSetSorter.of(-14);
        ArrayList list = loadHidden(1);
        sorter.sort(list);
        return list;
    }

    /**
     * Without both a safe password and a security question, the stored pattern and number
     * passwords are reset to empty and the items go to HideVideoActivity, and nothing is moved
     * here. Otherwise each item is moved to PathHelper.getHiddenPath of its path, with a progress
     * dialog and one result toast at the end.
     */
    public static void hideMedia(final Activity activity, List items, int type, boolean music) {
        if (!VideoHelper.hasSafePassword() || !VideoHelper.hasSecurityQuestion()) {
            VideoPreferences.getInstance().setSafePatternPassword("");
            VideoPreferences.getInstance().setSafeNumberPassword("");
            // The cast needs items to be an ArrayList; any other List type throws
            // ClassCastException.
            HideVideoActivity.startWithItems(activity, (ArrayList) items);
            return;
        } else {
            List hidden = type == 0 ? getHiddenMusic() : getHiddenVideo();
            List tasks = ListUtils.map(items, new ListUtils.Converter<MediaItem, OperationItem>() {
                @Override
                public OperationItem convert(MediaItem item) {
                    String newFile = PathHelper.getHiddenPath(item.getPath());
                    return new MoveItem(new MediaTaskData(item, newFile));
                }
            });
            OperationTask hideOperationTask = new OperationTask(activity, tasks).setProgressHandler(new ProgressDialogHandler(activity.getString(R.string.video_hide_message)))
                    .setItemListener(new OperationListener() {
                @Override
                public void onItemStart(Context context, OperationItem item) {

                }

                @Override
                public void onItemResult(Context context, OperationItem item, boolean success) {
                    if (success) {
                        MediaTaskData data = (MediaTaskData) item.getData();
                        MediaItem mediaItem = data.getItem();
                        // A copy takes the hidden path, so the original keeps its old path for the
                        // database removal and the play-queue lookup that follow.
                        MediaItem hiddenItem = new MediaItem(mediaItem);
                        hiddenItem.setPath(data.getNewPath());
                        hidden.add(hiddenItem);
                        saveHidden(hidden, type);
                        List list = MediaItemUtils.singletonList(mediaItem);
                        MediaDao.removeItems(list, true);
                        PlayQueue.QueueResult result = VideoController.getInstance().removeItems(list);
                        if (result == null || !result.isQueueChanged()) {
                            VideoController.getInstance().notifyMusicListChanged();
                        }
                        // Listeners see the move as a removal at the old path and an addition at
                        // the hidden path.
                        MediaEventBus.getInstance().notifyRemoved(data.getPath());
                        MediaEventBus.getInstance().notifyAdded(data.getNewPath());
                    }
                }
            }).setFinishCallback(new OperationTask.FinishCallback() {
                @Override
                public void onFinished(List finishedLs, int successCount) {
                    if (finishedLs != null && successCount > 0) {
                        ToastUtil.show(activity, R.string.video_hide_success);
                    } else {
                        ToastUtil.show(activity, R.string.video_hide_error);
                    }
                }
            });
            OperationManager.getInstance().execute(hideOperationTask);
        }
    }

    /**
     * Renames one item: a RenameItem is used when scoped storage applies, otherwise a
     * FileRenameItem. newTitle is passed where other flows pass a new path, and after success the
     * final path is read back from data.getNewPath().
     */
    public static void renameMedia(final Context context, final MediaItem item, final String newTitle) {
        List tasks = new ArrayList();
        if (SdkVersion.hasScopedStorage()) {
            tasks.add(new RenameItem(new MediaTaskData(item, newTitle)));
        } else {
            tasks.add(new FileRenameItem(new MediaTaskData(item, newTitle)));
        }
        OperationTask task = new OperationTask(context, tasks).setProgressHandler(new DefaultDialogHandler());
        task.setItemListener(new OperationListener() {
            @Override
            public void onItemStart(Context context, OperationItem operationItem) {

            }

            @Override
            public void onItemResult(Context context, OperationItem operationItem, boolean successful) {
                if (successful) {
                    MediaTaskData data = (MediaTaskData) operationItem.getData();
                    // A copy carries the new path and a title taken from that path. The caller's
                    // item is left unchanged, so replaceItem can still find the queued entries
                    // that match it.
                    MediaItem mediaItem = new MediaItem(item);
                    mediaItem.setPath(data.getNewPath());
                    mediaItem.setTitle(FileUtils.getTitleFromPath(data.getNewPath()));
                    MediaDao.updateItems(MediaItemUtils.singletonList(mediaItem));
                    // getPath on the same data object gives the path before the rename, which
                    // listeners receive together with the new path.
                    MediaEventBus.getInstance().notifyRenamed(((NamedFileSource) operationItem.getData()).getPath(), data.getNewPath());
                    VideoController.getInstance().replaceItem(item, new PlayQueue.PairAction<MediaItem, MediaItem>() {
                        @Override
                        public void accept(MediaItem target, MediaItem source) {
                            this.update(target, source);
                        }

                        public void update(MediaItem t, MediaItem s) {
                            // Every matched queue entry copies all fields from the renamed copy;
                            // the second argument is not used.
                            t.copyFrom(mediaItem);
                        }
                    });
                    VideoController.getInstance().notifyMusicListChanged();
                    ToastUtil.show(context, R.string.rename_success);
                } else {
                    ToastUtil.show(context, R.string.video_rename_error);
                }
            }
        });
        OperationManager.getInstance().execute(task);
    }

    /**
     * Renames every item the database lists for folder oldName, building each new path with
     * NameReplacer, with one RenameItem per item and no progress dialog. Each success updates
     * listeners and the database at once. Queued entries are only updated in the finish callback,
     * which covers the whole finished list.
     */
    public static void renameFolderMedia(final Context context, final String oldName, final String newName) {
        List tasks = ListUtils.map(MediaDao.getFolderItems(oldName), new ListUtils.Converter<MediaItem, OperationItem>() {
            @Override
            public OperationItem convert(MediaItem item) {
                String newPath = NameReplacer.replace(item.getPath(), oldName, newName);
                return new RenameItem(new MediaTaskData(item, newPath));
            }
        });
        OperationTask task = new OperationTask(context, tasks).setItemListener(new OperationListener() {
            @Override
            public void onItemStart(Context context, OperationItem item) {

            }

            @Override
            public void onItemResult(Context context, OperationItem item, boolean successful) {
                if (successful) {
                    MediaTaskData data = (MediaTaskData) item.getData();
                    MediaItem mediaItem = data.getItem();
                    String newPath = data.getNewPath();
                    // The new path is stored in the item; the finish callback reads it back
                    // into the path for queued items.
                    mediaItem.setNewPath(newPath);
                    MediaEventBus.getInstance().notifyRenamed(data.getPath(), newPath);
                    MediaDao.updateItem(mediaItem, newPath);
                }
            }
        }).setFinishCallback(new OperationTask.FinishCallback() {
            @Override
            public void onFinished(List finishedLs, int successCount) {
                if (finishedLs != null && successCount > 0) {
                    ToastUtil.show(context, R.string.rename_success);
                    // Maps the finished operation items back to their MediaItems so the play queue
                    // can match its entries against them.
                    List items = ListUtils.map(finishedLs, new ListUtils.Converter<OperationItem, MediaItem>() {
                        @Override
                        public MediaItem convert(OperationItem item) {
                            return mediaItemOf(item);
                        }

                        public MediaItem mediaItemOf(OperationItem operationItem) {
                            return ((MediaTaskData) operationItem.getData()).getItem();
                        }
                    });
                    VideoController.getInstance().updateItemsWith(items, new PlayQueue.PairAction<MediaItem, MediaItem>() {
                        @Override
                        public void accept(MediaItem item, MediaItem item2) {
                            this.update(item, item2);
                        }

                        public void update(MediaItem t, MediaItem s) {
                            // Moves the new path held in newPath into the path of the
                            // queued item.
                            t.setPath(s.getNewPath());
                        }
                    });
                    VideoController.getInstance().notifyMusicListChanged();
                    return;
                }
                // Reached when nothing succeeded or the task gave no finished list.
                ToastUtil.show(context, R.string.video_rename_error);
            }
        });
        OperationManager.getInstance().execute(task);
    }

    /**
     * Renames a subtitle file through one FileRenameItem with no progress beyond the default
     * dialog. newTitle is used as the full new path: SubtitleRenameListener later stores it as the
     * file's path and takes the file name from it.
     */
    public static void renameSubtitle(Context context, final VideoSubtitleFile file, final String newTitle) {
        List tasks = new ArrayList();
        NamedFileSource fileSource = new NamedFileSource() {
            @Override
            public Uri getUri(int i) {
                return null;
            }

            // Returned unchanged as the target, so it must already be a complete path.
            @Override
            public String getNewPath() {
                return newTitle;
            }

            @Override
            public String getPath() {
                return file.getFilePath();
            }
        };
        tasks.add(new FileRenameItem(fileSource));
        OperationTask t = new OperationTask(context, tasks).setProgressHandler(new DefaultDialogHandler());
        t.setItemListener(new SubtitleRenameListener(file, newTitle));
        OperationManager.getInstance().execute(t);
    }

    /**
     * Writes each item as a JSON object under the same eleven keys loadHidden reads, then
     * overwrites the type's list file. Selection and type are not stored, because loadHidden sets
     * them. Every element must be a MediaItem. Any exception, a failed cast included, is logged
     * and not rethrown, so callers cannot tell whether the file was written.
     */
    public static void saveHidden(List items, int type) {
        try {
            JSONArray array = new JSONArray();
            for (Object o : items) {
                MediaItem mediaItem = (MediaItem) o;
                JSONObject object = new JSONObject();
                object.put("_id", mediaItem.getId());
                object.put("title", mediaItem.getTitle());
                object.put("path", mediaItem.getPath());
                object.put("size", mediaItem.getSize());
                object.put("duration", mediaItem.getDuration());
                object.put("lrcPath", mediaItem.getSubtitlePath());
                object.put("recentPlayTime", mediaItem.getLastPlayTime());
                object.put("rememberTime", mediaItem.getResumePosition());
                // getDateModified is stored under "dateTaken", the key loadHidden reads it back
                // from.
                object.put("dateTaken", mediaItem.getDateModified());
                object.put("width", mediaItem.getWidth());
                object.put("height", mediaItem.getHeight());
                array.put(object);
            }
            String fileName = type == 0 ? ".hide_music" : ".hide_video";
            File file = new File(HIDE_DIR, fileName);
            // Makes sure the file exists before the contents are written.
            FileUtils.createFile(file.getAbsolutePath(), false);
            IoUtils.writeString(array.toString(), file, false);
        } catch (Exception e) {
            Logger.error("MediaSafe", e);
        }
    }
}
