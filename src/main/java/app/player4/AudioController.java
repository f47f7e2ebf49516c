/*
 * Central playback coordinator: a lazily created singleton that owns the play queue
 * (AudioPlayerQueue) and the BassPlayer, turns UI requests into queue edits, then tells the player
 * what to play and everything else what changed. Most queue edits follow one path: change
 * playQueue to get a QueueResult, reset pending state if the current track changed, call
 * player.playNext with a flag value, and pass the result to handlePlayResult. handlePlayResult
 * fans the result out to listeners, the notification, the widget and system broadcasts. The player
 * reports back through PlaybackListener, and those callbacks, like many mutating methods, re-post
 * themselves to the main thread when called elsewhere. Shared flags (prepared, pendingPlay,
 * previousRequested, sleepTimerOn) tie together the asynchronous startup restore, deferred play,
 * error-skip direction and the sleep timer.
 */
package app.player4;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.widget.BaseAppWidget;

import app.music.MusicPreferences;
import app.music.MusicSetUtil;
import app.player3.BassPlayer;
import app.player3.CompleteInfo;
import app.player3.PlaybackListener;
import app.dialog2.PlayerCallback;
import app.widget.MediaSessionManager;

import data.BackgroundTask;
import data.MusicDataManager;

import util.AppHolder;
import util.BitFlags;
import util.FileUtils;
import util.ListUtils;
import util.Logger;
import util.MainHandler;
import util.MusicAction;
import util.ObjectUtils;
import util.ToastUtil;

import service.TempoHelper;

import executor.BackgroundExecutor;
import task.BackgroundTasks;

import state.PlayStateTracker;

import focus.AudioFocusManager;

import player.SleepTimer;

import app.event.MusicListChangedEvent;

import playmode.PlayMode;
import mode.PlayModeHelper;

import event.GaplessPlaybackEvent;
import notifier.PlayerNotifier;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Registered as the BassPlayer's PlaybackListener in the constructor, so player events arrive in
 * onPlayStateChanged, onProgressChanged, onQueueChanged and onMusicSelected.
 */
public class AudioController implements PlaybackListener {

    /**
     * Set only inside getInstance, which is also the only caller of restoreLastPlay, so the
     * startup restore is queued once per process.
     */
    private static AudioController instance;

    /**
     * Context from AppHolder, used for toasts, broadcasts, string lookups and service commands.
     */
    private final Context context;
    private final NotificationHelper notificationHelper;
    /**
     * Fed by onMusicSelected and onProgressChanged to keep play counts.
     */
    private final PlayCountTracker playRecord;

    /**
     * Package-private so LastPlayRestorer can fill the queue and hand tracks to the player during
     * the startup restore.
     */
    final AudioPlayerQueue playQueue;
    final BassPlayer player;
    /**
     * A plain LinkedList that getListeners hands out live; the notify methods iterate it only
     * after making sure they are on the main thread.
     */
    private final List listeners = new LinkedList();

    /**
     * The player is wired back to this controller here, and the queue is given a MusicEquality for
     * its item comparisons.
     */
    private AudioController() {
        this.playQueue = new AudioPlayerQueue(new MusicEquality());
        this.player = new BassPlayer();
        this.player.setListener(this);

        context = AppHolder.getInstance().getContext();
        notificationHelper = new NotificationHelper();
        playRecord = new PlayCountTracker();
    }

    /**
     * Drops the marker set by previous(); any queue change other than stepping back clears it, so
     * a later error skip moves forward again.
     */
    private void clearPreviousFlag() {
        if (previousRequested) {
            previousRequested = false;
        }
    }

    /**
     * Fills an empty queue with the whole track library (loadMusicList(null)) at index 0 so next,
     * previous and play have something to act on; the load runs synchronously on the calling
     * thread.
     */
    private void ensureQueueNotEmpty() {
        if (playQueue.count() == 0) {
            setMusicList(loadMusicList(null), 0);
        }
    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two racing threads from each building one; restoreLastPlay starts inside
     * the lock right after assignment.
     */
    public static AudioController getInstance() {
        if (instance == null) {
            synchronized (AudioController.class) {
                if (instance == null) {
                    instance = new AudioController();
                    instance.restoreLastPlay();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the queue with a shuffled musicList under a forced shuffle plus loop-all mode; the
     * mode is saved and announced only when it differs from the old one.
     */
    private void shuffleMusicList(List musicList) {
        if (Logger.enabled) {
            Log.d("AudioController", "shuffle");
        }
        PlayMode oldMode = getPlayMode();
        PlayMode newMode = PlayMode.of(PlayMode.RANDOM_ON, PlayMode.LOOP_ALL);
        AudioPlayerQueue.QueueResult result = playQueue.shuffle(musicList, newMode);
        if (result.isDataChanged()) {
            clearPreviousFlag();
            resetPendingFlags();
        }
        // With replay-song on, the player gets 5 instead of 1, the value setMusicAtIndex would
        // reach by adding bit 4 to 1.
        if (MusicPreferences.getInstance().isReplaySong()) {
            player.playNext(getCurrentMusic(), 5);
        } else {
            player.playNext(getCurrentMusic(), 1);
        }
        if (!ObjectUtils.equals(oldMode, newMode)) {
            PlayModeHelper.save(newMode);
            notifyPlayModeChanged();
        }
        // The result is handled after playNext, so listeners are notified once the player has been
        // handed the new track.
        handlePlayResult(result);
    }

    /**
     * Turns a QueueResult into side effects; failed results and results that changed neither the
     * queue nor the current track do nothing. A queue change refreshes the notifier and fires
     * onPlayListChanged; a current-track change updates the service notification (only if the
     * service runs), fires onMusicChanged and sends the metachanged broadcast.
     */
    final void handlePlayResult(AudioPlayerQueue.QueueResult result) {
        if (Logger.enabled) {
            Log.i("AudioController", result.toString());
        }
        if (result.isSucceed() && (result.isQueueChanged() || result.isDataChanged())) {
            if (result.isQueueChanged()) {
                notificationHelper.refresh();
                notifyPlayListChanged();
                // notifyCurrentMusic below already schedules a widget update, so the widget is
                // refreshed here only when the current track stayed the same.
                if (!result.isDataChanged()) {
                    updateWidget();
                }
            }
            if (result.isDataChanged()) {
                Music music = getCurrentMusic();
                if (MusicPlayService.isRunning()) {
                    updateNotification(music);
                }
                notifyCurrentMusic(music);
                sendMetaChangedBroadcast(music);
            }
        }
    }

    /**
     * Reads the saved [music id, position] pair and loads MusicSet -9 off the main thread;
     * PlayListLoader then posts LastPlayRestorer, which fills the queue and finally sets prepared.
     */
    private void restoreLastPlay() {
        int[] musicProgress = MusicPreferences.getInstance().getMusicProgress();
        MusicSet musicSet = new MusicSet(-9);
        BackgroundExecutor.getExecutor().execute(new PlayListLoader(this, musicSet, musicProgress));
    }


    /**
     * Publishes the new track's metadata under the com.android.music.metachanged action, the
     * common convention other apps on the device listen for; the package extra names the sender.
     */
    private void sendMetaChangedBroadcast(Music currentMusic) {
        Intent intent = new Intent("com.android.music.metachanged");
        intent.putExtra("id", currentMusic.getId());
        intent.putExtra("track", currentMusic.getTitle());
        intent.putExtra("album", currentMusic.getAlbum());
        intent.putExtra("artist", currentMusic.getArtist());
        intent.putExtra("duration", currentMusic.getDuration());
        intent.putExtra("package", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Same extras as the meta broadcast plus the playing flag, sent under the playstatechanged
     * action on each player state report.
     */
    private void sendPlayStateBroadcast(Music currentMusic, boolean playing) {
        Intent intent = new Intent("com.android.music.playstatechanged");
        intent.putExtra("id", currentMusic.getId());
        intent.putExtra("track", currentMusic.getTitle());
        intent.putExtra("album", currentMusic.getAlbum());
        intent.putExtra("artist", currentMusic.getArtist());
        intent.putExtra("duration", currentMusic.getDuration());
        intent.putExtra("package", context.getPackageName());
        intent.putExtra("playing", playing);
        context.sendBroadcast(intent);
    }

    /**
     * Runs listener callbacks and the widget update on the main thread; from another thread it
     * posts itself to MainHandler and returns, so the work happens later rather than inline.
     */
    private void notifyPlayModeChanged() {
        if (BackgroundExecutor.isMainThread()) {
            for (PlayerCallback callback : (List<PlayerCallback>) listeners) {
                callback.onPlayModeChanged();
            }
            updateWidget();
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.notifyPlayModeChanged();
            }
        });
    }

    /**
     * handlePlayResult calls this only while MusicPlayService is running, whereas
     * onPlayStateChanged calls it unconditionally.
     */
    private void updateNotification(Music currentMusic) {
        MusicPlayService.startCommand(context, "ACTION_UPDATE_NOTIFICATION");
    }

    /**
     * Returns the loaded list synchronously, with a null set meaning all tracks; setMusicSet,
     * setMusicWithList, fillEmptyQueue and PlayListLoader call it off the main thread,
     * ensureQueueNotEmpty on the calling thread.
     */
    final List loadMusicList(MusicSet musicSet) {
        if (musicSet == null) {
            musicSet = MusicSetUtil.createTracksSet(context);
        }
        return MusicDataManager.getInstance().getMusicList(musicSet);
    }

    /**
     * If removing the entry changed the current track, pending state is reset and the new current
     * track goes to the player with 1 while playing or 8 while paused; an emptied queue also stops
     * playback, which can send the service its exit command through stop's callback.
     */
    public void removeMusicAt(int position) {
        if (Logger.enabled) {
            Log.d("AudioController", "removeMusic:position=" + position);
        }
        AudioPlayerQueue.QueueResult result = playQueue.removeAt(position);
        if (result.isDataChanged()) {
            clearPreviousFlag();
            resetPendingFlags();
            player.playNext(getCurrentMusic(), isPlaying() ? 1 : 8);
            if (playQueue.size() == 0) {
                stopPlayback();
            }
        }
        handlePlayResult(result);
    }

    /**
     * Re-posts to the main thread when needed, then finds the track's index with
     * DurationFormatter.locate in the live item list and removes by position.
     */
    public void removeMusic(Music music) {
        if (Logger.enabled) {
            Log.d("AudioController", "removeMusic:music=" + music.getPath());
        }
        if (!BackgroundExecutor.isMainThread()) {
            AudioController self = this;
            MainHandler.getInstance().post(() -> self.removeMusic(music));
            return;
        }
        removeMusicAt(DurationFormatter.locate(playQueue.getItems(), music));
    }

    /**
     * Bulk removal with the same reset-and-restart rule as removeMusicAt, but an emptied queue is
     * not stopped here.
     */
    public void removeMusics(List list) {
        if (Logger.enabled) {
            Log.d("AudioController", "removeMusic:musics=" + ListUtils.size(list));
        }
        if (BackgroundExecutor.isMainThread()) {
            AudioPlayerQueue.QueueResult queueResult = playQueue.removeAllOf(list);
            if (queueResult.isDataChanged()) {
                clearPreviousFlag();
                resetPendingFlags();
                player.playNext(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            handlePlayResult(queueResult);
            // handlePlayResult fires onPlayListChanged only for queue changes, so listeners are
            // told here about results it skipped for that reason.
            if (!queueResult.isQueueChanged()) {
                notifyPlayListChanged();
                return;
            }
            return;
        }
        AudioController self = this;
        MainHandler.getInstance().post(() -> self.removeMusics(list));
    }

    public void removeListener(PlayerCallback callback) {
        listeners.remove(callback);
    }

    /**
     * Wraps one folder in a list for removeMusicsInFolders.
     */
    public void removeMusicInFolder(String folderPath) {
        removeMusicsInFolders(ListUtils.toList(folderPath));
    }

    public void removeMusicsInFolders(List folderPaths) {
        if (Logger.enabled) {
            Log.d("AudioController", "removeMusicInFolders");
        }
        if (BackgroundExecutor.isMainThread()) {
            // Matching uses List.contains, i.e. equality with the whole parent path string rather
            // than a prefix test, so a folder /m/a does not match tracks whose parent is /m/a/b.
            AudioPlayerQueue.QueueResult removeMatching = playQueue.removeMatching((music, i) -> folderPaths.contains(FileUtils.getParentPath(((Music) music).getPath())));
            if (removeMatching.isDataChanged()) {
                clearPreviousFlag();
                resetPendingFlags();
                player.playNext(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            handlePlayResult(removeMatching);
            if (!removeMatching.isQueueChanged()) {
                notifyPlayListChanged();
                return;
            }
            return;
        }
        AudioController self = this;
        MainHandler.getInstance().post(() -> self.removeMusicsInFolders(folderPaths));
    }

    /**
     * Only while playing: the position is read now and the save is queued with player.postTask, so
     * it stores the moment of this call rather than when the task runs.
     */
    public void reloadPosition() {
        if (isPlaying()) {
            int m = player.getCurrentPosition();
            AudioController self = this;
            player.postTask(() -> self.player.saveProgress(m));
        }
    }

    public void refreshNotifier() {
        notificationHelper.refresh();
    }

    public void seekTo(int timeMs, boolean autoStart) {
        if (Logger.enabled) {
            Log.e("seekdebug", "seek :" + timeMs);
        }
        this.player.seekTo(timeMs, autoStart);
    }

    /**
     * Registers a callback once; the contains check ignores duplicates, so registering twice still
     * yields one call per event.
     */
    public void addListener(PlayerCallback callback) {
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    /**
     * Relative seek from the player's current position, clamped below at 0 only; at 3000 ms with
     * deltaMs -5000 it seeks to 0.
     */
    public void seekBy(int deltaMs, boolean autoStart) {
        int pos = this.player.getCurrentPosition() + deltaMs;
        if (pos < 0) {
            pos = 0;
        }
        if (Logger.enabled) {
            Log.e("seekdebug", "seekBy :" + pos);
        }
        this.player.seekTo(pos, autoStart);
    }

    /**
     * Adds copyForQueue of the track at the end, showing the enqueue toast before the queue is
     * touched; the player is called with 12 only when adding changed the current track.
     */
    public void appendMusic(Music music) {
        if (Logger.enabled) {
            Log.d("AudioController", "appendMusic1");
        }
        Context appContext = context;
        ToastUtil.show(appContext, DurationFormatter.formatCount(appContext, R.string.enqueue_msg_count, 1));
        AudioPlayerQueue.QueueResult result = playQueue.add(music.copyForQueue());
        if (result.isDataChanged()) {
            clearPreviousFlag();
            resetPendingFlags();
            player.playNext(getCurrentMusic(), 12);
        }
        handlePlayResult(result);
    }

    /**
     * Adds the track or selects it if already queued, then always hands the current track to the
     * player with the caller's flags, even when the current track did not change. Under
     * replay-song the flags are rewritten first: bit 2 is swapped for 4|1, otherwise bit 4 is
     * added.
     */
    public void appendMusicAt(Music music, int playFlag) {
        if (Logger.enabled) {
            Log.d("AudioController", "appendMusic1");
        }
        if (MusicPreferences.getInstance().isReplaySong()) {
            if (BitFlags.hasFlag(playFlag, 2)) {
                playFlag = BitFlags.setFlag(BitFlags.removeFlag(playFlag, 2), 4 | 1);
            } else {
                playFlag = BitFlags.setFlag(playFlag, 4);
            }
        }
        AudioPlayerQueue.QueueResult result = playQueue.addOrSelect(music.copyForQueue());
        if (result.isDataChanged()) {
            clearPreviousFlag();
            resetPendingFlags();
        }
        player.playNext(getCurrentMusic(), playFlag);
        handlePlayResult(result);
    }

    /**
     * Queues copyForQueue of each track at the end; the toast count is the number of tracks passed
     * in, not a count reported by the queue.
     */
    public void appendMusics(List musics) {
        if (Logger.enabled) {
            Log.d("AudioController", "appendMusic2");
        }
        List copyList = new ArrayList(musics.size());
        for (Music music : (List<Music>) musics) {
            copyList.add(music.copyForQueue());
        }
        Context appContext = context;
        ToastUtil.show(appContext, DurationFormatter.formatCount(appContext, R.string.enqueue_msg_count, copyList.size()));
        AudioPlayerQueue.QueueResult result = playQueue.addAll(copyList);
        if (result.isDataChanged()) {
            clearPreviousFlag();
            resetPendingFlags();
            player.playNext(getCurrentMusic(), 12);
        }
        handlePlayResult(result);
    }

    /**
     * The tip compares the queue's old mode with the new one, so it must be computed before
     * playQueue.setPlayMode overwrites it.
     */
    public void setPlayMode(PlayMode playMode) {
        if (Logger.enabled) {
            Log.d("AudioController", "setAudioMode");
        }
        PlayModeHelper.save(playMode);
        ToastUtil.show(context, PlayModeHelper.tipResId(playQueue.getPlayMode(), playMode));
        playQueue.setPlayMode(playMode);
        notifyPlayModeChanged();
    }

    /**
     * Inserts one track via addNext, with the same toast and the same 12-flag restart rule as
     * appendMusic.
     */
    public void appendMusicToNext(Music music) {
        if (Logger.enabled) {
            Log.d("AudioController", "appendMusicToNext");
        }
        Context appContext = context;
        ToastUtil.show(appContext, DurationFormatter.formatCount(appContext, R.string.enqueue_msg_count, 1));
        AudioPlayerQueue.QueueResult result = playQueue.addNext(music.copyForQueue());
        if (result.isDataChanged()) {
            clearPreviousFlag();
            resetPendingFlags();
            player.playNext(getCurrentMusic(), 12);
        }
        handlePlayResult(result);
    }

    /**
     * Forwards the value to player.setPlayMode, then sends a GaplessPlaybackEvent through
     * notifyListeners.
     */
    public void setSessionId(int sessionId) {
        this.player.setPlayMode(sessionId);
        notifyListeners(new GaplessPlaybackEvent());
    }

    /**
     * Batch form of appendMusicToNext using addAllNext with per-track copies and one toast for the
     * whole batch.
     */
    public void appendMusicsToNext(List musics) {
        if (Logger.enabled) {
            Log.d("AudioController", "appendMusicToNext");
        }
        List copyList = new ArrayList(musics.size());
        for (Music music : (List<Music>) musics) {
            copyList.add(music.copyForQueue());
        }
        Context appContext = context;
        ToastUtil.show(appContext, DurationFormatter.formatCount(appContext, R.string.enqueue_msg_count, copyList.size()));
        AudioPlayerQueue.QueueResult result = playQueue.addAllNext(copyList);
        if (result.isDataChanged()) {
            clearPreviousFlag();
            resetPendingFlags();
            player.playNext(getCurrentMusic(), 12);
        }
        handlePlayResult(result);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.player.setRepeat(playWhenReady);
    }

    /**
     * Clears what could still act after the user changed the track: a deferred play from before
     * the restore, auto-advance or error-skip tasks posted under TAG_PLAY_NEXT, and an armed sleep
     * timer, which is stopped with a toast. Without the cancel, a pending skip could jump past the
     * track just chosen.
     */
    public void resetPendingFlags() {
        if (pendingPlay) {
            pendingPlay = false;
        }
        BackgroundTasks.cancel("TAG_PLAY_NEXT");
        if (sleepTimerOn) {
            sleepTimerOn = false;
            SleepTimer.getInstance().stop();
            ToastUtil.show(context, R.string.sleep_close);
        }
    }

    /**
     * Loads the set on the background executor, then calls setMusicList, whose setMusicAtIndex
     * re-posts to the main thread; this method returns before anything is queued.
     */
    public void setMusicSet(MusicSet musicSet, int cursor) {
        if (Logger.enabled) {
            Log.d("AudioController", "setMusic3");
        }
        AudioController self = this;
        BackgroundExecutor.getExecutor().execute(() -> self.setMusicList(self.loadMusicList(musicSet), cursor));
    }

    /**
     * Applies the mode held by PlayModeHelper to the queue and picks the shuffle_on or shuffle_off
     * tip from that mode's isShuffle.
     */
    public void toggleShuffle() {
        if (Logger.enabled) {
            Log.d("AudioController", "setAudioMode");
        }
        PlayMode playMode = PlayModeHelper.load();
        PlayModeHelper.save(playMode);
        ToastUtil.show(context, playMode.isShuffle() ? R.string.shuffle_on : R.string.shuffle_off);
        playQueue.setPlayMode(playMode);
        notifyPlayModeChanged();
    }

    /**
     * A null list makes the set load on BackgroundTask first; otherwise the given list is used on
     * the calling thread.
     */
    public void setMusicWithList(MusicSet musicSet, List musicList, Music music, int mode) {
        if (Logger.enabled) {
            Log.d("AudioController", "setMusic5");
        }
        if (musicList == null) {
            AudioController self = this;
            BackgroundTask.execute(() -> self.setMusicInList(self.loadMusicList(musicSet), music, mode));
            return;
        }
        setMusicInList(musicList, music, mode);
    }

    /**
     * Keeps only queue items that are in musics. If the current track was dropped, the player gets
     * (1 if it was playing, else 8) with bit 4 added, so 5 or 12; isPlaying is read before
     * retainAll so the value reflects the state before the change.
     */
    public void checkMusic(List musics) {
        if (Logger.enabled) {
            Log.d("AudioController", "checkMusic");
        }
        if (BackgroundExecutor.isMainThread()) {
            boolean playing = isPlaying();
            AudioPlayerQueue.QueueResult result = playQueue.retainAll(musics);
            if (result.isDataChanged()) {
                ToastUtil.show(context, R.string.filter_playing_song_tips);
                player.playNext(getCurrentMusic(), (playing ? 1 : 8) | 4);
            }
            handlePlayResult(result);
            if (!result.isQueueChanged()) {
                notifyPlayListChanged();
            }
            return;
        }
        AudioController self = this;
        MainHandler.getInstance().post(() -> self.checkMusic(musics));
    }

    /**
     * Shortcut with flags 2, which replay-song turns into 5 in setMusicAtIndex.
     */
    public void setMusicList(List musicList, int cursor) {
        setMusicListAt(musicList, cursor, 2);
    }

    public void setMusicListAt(List musicList, int cursor, int mode) {
        setMusicAtIndex(musicList, cursor, mode, null);
    }

    /**
     * Pending state is reset before clearing; if the current track changed, getCurrentMusic on the
     * now empty queue yields Music.createEmpty(), which goes to the player with 8.
     */
    public void clearMusic() {
        if (Logger.enabled) {
            Log.d("AudioController", "clearMusic");
        }
        clearPreviousFlag();
        resetPendingFlags();
        AudioPlayerQueue.QueueResult result = playQueue.clear();
        if (result.isDataChanged()) {
            player.playNext(getCurrentMusic(), 8);
        }
        handlePlayResult(result);
    }

    /**
     * Main entry for replacing the queue or jumping within it: a null list moves the cursor in the
     * existing queue (playAt), otherwise replaceAll installs list with cursor as current. Under
     * replay-song, flags 2 becomes 5 (2 removed, 4|1 added) and 8 becomes 12. The optional action
     * runs last with the queue result.
     */
    public void setMusicAtIndex(List list, int cursor, int flags, MusicAction action) {
        if (Logger.enabled) {
            Log.d("AudioController", "setMusic index :" + cursor);
        }
        if (!BackgroundExecutor.isMainThread()) {
            AudioController self = this;
            MainHandler.getInstance().post(() -> self.setMusicAtIndex(list, cursor, flags, action));
            return;
        }
        int mode = flags;
        if (MusicPreferences.getInstance().isReplaySong()) {
            if (BitFlags.hasFlag(mode, 2)) {
                mode = BitFlags.setFlag(BitFlags.removeFlag(mode, 2), 4 | 1);
            } else {
                mode = BitFlags.setFlag(flags, 4);
            }
        }
        AudioPlayerQueue.QueueResult result;
        if (list == null) {
            result = playQueue.playAt(cursor);
        } else {
            result = playQueue.replaceAll(list, cursor);
        }
        if (result.isDataChanged()) {
            clearPreviousFlag();
            resetPendingFlags();
            player.playNext(getCurrentMusic(), mode);
        }
        handlePlayResult(result);
        if (action != null) {
            action.perform(result);
        }
    }


    /**
     * Unlike resetPendingFlags, this calls SleepTimer.cancel rather than stop and shows no toast;
     * it does nothing unless the marker was armed.
     */
    public void cancelSleepTimer() {
        if (sleepTimerOn) {
            sleepTimerOn = false;
            SleepTimer.getInstance().cancel();
        }
    }

    /**
     * Shortcut with flags 2 that locates currentMusic inside musicList.
     */
    public void setMusicAndList(List musicList, Music currentMusic) {
        setMusicInList(musicList, currentMusic, 2);
    }

    /**
     * Flips the favorite flag on the given object at once and returns true before the change is
     * stored. In the background it adds the track to MusicSet 1 or removes it from set 1, then
     * copies the flag onto queue entries matched by updateMusicWith and fires onPlayListChanged if
     * the queue did not report a change. A null track or id -1 only shows a toast and returns
     * false.
     */
    public boolean toggleFavorite(Music music) {
        if (music == null || music.getId() == -1) {
            ToastUtil.show(context, R.string.list_is_empty);
            return false;
        }
        boolean favorite = !music.isFavorite();
        music.setFavorite(favorite);
        AudioController self = this;
        BackgroundExecutor.getExecutor().execute(() -> {
            if (favorite) {
                MusicDataManager.getInstance().addToPlaylist(ListUtils.toList(music), new MusicSet(1));
            } else {
                MusicDataManager.getInstance().removeFromMusicSet(ListUtils.toList(music), 1);
            }
            self.updateMusicWith(music, (target, source) -> ((Music) target).setFavorite(((Music) source).isFavorite()), result -> {
                if (!result.isQueueChanged()) {
                    self.notifyPlayListChanged();
                }
                return true;
            });
        });
        return true;
    }

    /**
     * The cursor comes from DurationFormatter.locate, in musicList if given or else in the live
     * queue; the live-queue case is re-posted to the main thread here, while with a list
     * setMusicAtIndex re-posts itself.
     */
    public void setMusicInList(List musicList, Music currentMusic, int mode) {
        if (Logger.enabled) {
            Log.d("AudioController", "setMusic2");
        }
        if (!BackgroundExecutor.isMainThread() && musicList == null) {
            AudioController self = this;
            MainHandler.getInstance().post(() -> self.setMusicInList(musicList, currentMusic, mode));
            return;
        }
        setMusicAtIndex(musicList, musicList == null ? DurationFormatter.locate(playQueue.getItems(), currentMusic) : DurationFormatter.locate(musicList, currentMusic), mode, null);
    }

    /**
     * Sets the flag on queue items directly, without storing it anywhere. changed is measured
     * before the loop, so onMusicChanged fires only when the current track's own flag flips, while
     * onPlayListChanged always fires.
     */
    public void setAllFavorites(boolean isFavorite) {
        List<Music> items = playQueue.getItems();
        boolean changed = getCurrentMusic().isFavorite() != isFavorite;
        for (Music music : items) {
            if (music.isFavorite() != isFavorite)
                music.setFavorite(isFavorite);
        }
        if (changed) {
            notifyCurrentMusic(getCurrentMusic());
        }
        notifyPlayListChanged();
    }

    /**
     * persist stores the speed as the speed preference.
     */
    public void setSpeed(float speed, boolean persist) {
        // Listeners get a TempoState built from TempoHelper.firstOf and secondOf; its last
        // argument is 1 here and 2 in setPitch, which tells the two sources apart.
        this.player.setSpeed(speed);
        if (persist) {
            MusicPreferences.getInstance().setSpeed(speed);
        }
        notifyListeners(new TempoHelper.TempoState(TempoHelper.firstOf(speed),
                TempoHelper.secondOf(getSpeed()), 1));
    }

    public void setPlayEnabled(boolean enabled) {
        this.player.setEqualizerEnabled(enabled);
    }

    public PlayMode getPlayMode() {
        return playQueue.getPlayMode();
    }

    /**
     * Arms the sleep marker: the next onQueueChanged cancels the timer and returns without
     * advancing the queue.
     */
    public void setSleepTimerOn() {
        this.sleepTimerOn = true;
    }

    /**
     * Never returns null: an empty queue yields Music.createEmpty(), so callers can read fields
     * without a null check.
     */
    public Music getCurrentMusic() {
        Music music = (Music) playQueue.getCurrent();
        return music == null ? Music.createEmpty() : music;
    }

    /**
     * persist stores the pitch as the pitch preference.
     */
    public void setPitch(float pitch, boolean persist) {
        this.player.setPitch(pitch);
        if (persist) {
            MusicPreferences.getInstance().setPitch(pitch);
        }
        notifyListeners(new TempoHelper.TempoState(TempoHelper.firstOf(getPitch()),
                TempoHelper.secondOf(pitch), 2));
    }


    /**
     * May arrive off the main thread. On the main thread it records the state, fires
     * onPlayingChanged, schedules a widget update and passes the player's live isPlaying (not the
     * reported flag) to ScreenOnManager. It then sends the playstatechanged broadcast and a
     * notification update.
     */
    @Override
    public void onPlayStateChanged(final boolean playing) {
        if (BackgroundExecutor.isMainThread()) {
            PlayStateTracker.getInstance().setPlaying(playing);
            for (PlayerCallback callback : (List<PlayerCallback>) listeners) {
                callback.onPlayingChanged(playing);
            }
            updateWidget();
            ScreenOnManager.getInstance().setLockEnabled(AudioController.getInstance().isPlaying());
            Music music = getCurrentMusic();
            sendPlayStateBroadcast(music, playing);
            updateNotification(music);
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.onPlayStateChanged(playing);
            }
        });
    }

    /**
     * share=true returns getItems as it is; false copies it into a new ArrayList the caller may
     * modify.
     */
    public List getMusicList(boolean share) {
        if (share) {
            return playQueue.getItems();
        }
        return new ArrayList(playQueue.getItems());
    }

    /**
     * Applies both values without storing them as preferences.
     */
    public void setSpeedAndPitch(float speed, float pitch) {
        setPlaybackParams(speed, pitch, false);
    }

    /**
     * Completion or error report from the player. A clean finish clears the previous marker and
     * advances the queue; an error shows a toast and, if the player was playing, retries or skips
     * after 2 s. An armed sleep marker is consumed first and ends the method before either path,
     * including the error toast.
     */
    @Override
    public void onQueueChanged(CompleteInfo info) {
        if (Logger.enabled) {
            Log.e(getClass().getSimpleName(), "onCompleted:" + info.toString());
        }
        if (!info.hasError()) {
            clearPreviousFlag();
        }
        if (this.sleepTimerOn) {
            this.sleepTimerOn = false;
            SleepTimer.getInstance().cancel();
            return;
        }
        if (!info.hasError()) {
            AudioController self = this;
            // Uses moveToNext(true), where playNext uses false; if the queue cannot advance, the
            // current track goes back to the player with 12 instead of 5.
            Runnable runnable = () -> {
                AudioPlayerQueue.QueueResult result = self.playQueue.moveToNext(true);
                if (result.isSucceed()) {
                    self.player.playNext(self.getCurrentMusic(), 5);
                    self.handlePlayResult(result);
                } else {
                    self.player.playNext(self.getCurrentMusic(), 12);
                    self.handlePlayResult(AudioPlayerQueue.QueueResult.of(true, false));
                }
            };
            // Posted under TAG_PLAY_NEXT so resetPendingFlags can still cancel it during the 1 s
            // delay; in the other case it runs at once on the calling thread.
            if (info.isRepeating()) {
                BackgroundTasks.postDelayed("TAG_PLAY_NEXT", runnable, 1000L);
                return;
            } else {
                runnable.run();
                return;
            }
        }
        Music m = info.getMusic();
        if (!TextUtils.isEmpty(m.getTitle())) {
            // Error 2 and error 1 pick the format and missing-file messages, any other code the
            // generic one; a track with an empty title gets no toast.
            if (info.getError() == 2) {
                ToastUtil.show(this.context, this.context.getString(R.string.invalid_music_format, m.getTitle()));
            } else if (info.getError() == 1) {
                ToastUtil.show(this.context, this.context.getString(R.string.invalid_music_not_exists, m.getTitle()));
            } else {
                ToastUtil.show(this.context, this.context.getString(R.string.invalid_music, m.getTitle()));
            }
        }
        if (info.isPlayingWhenComplete()) {
            BackgroundTasks.postDelayed("TAG_PLAY_NEXT", new Runnable() {
                @Override
                public void run() {
                    AudioPlayerQueue.QueueResult result;
                    // Error 3 hands the same current track to the player again with 5 without
                    // moving the cursor.
                    if (info.getError() == 3) {
                        AudioController.this.player.playNext(AudioController.this.getCurrentMusic(), 5);
                        return;
                    }
                    // After previous(), the skip keeps going backwards, so stepping back onto a
                    // broken track does not jump forward to the one just left.
                    if (AudioController.this.previousRequested) {
                        result = AudioController.this.playQueue.moveToPrevious();
                    } else {
                        result = AudioController.this.playQueue.moveToNext(true);
                    }
                    if (Logger.enabled) {
                        Log.e("AudioController", "onError:" + result.toString());
                    }
                    Music music = AudioController.this.getCurrentMusic();
                    // Plays on only if the move worked and landed on a different track than the
                    // failed one; when the move fails or returns the same track this falls
                    // through, so the failing track is not handed back with 5 in a loop.
                    if (result.isSucceed() && !ObjectUtils.equals(music, m)) {
                        AudioController.this.player.playNext(music, 5);
                        AudioController.this.handlePlayResult(result);
                        return;
                    }
                    // Fallback: the current track goes to the player with 12, and only the
                    // data-changed bit of the move result is reported.
                    AudioController.this.player.playNext(music, 12);
                    AudioController.this.handlePlayResult(AudioPlayerQueue.QueueResult.of(result.isDataChanged(), false));
                }
            }, 2000L);
        }
    }

    public int getQueueIndex() {
        return playQueue.getCursor();
    }

    public void setPlaybackParams(float speed, float pitch, boolean persist) {
        setSpeed(speed, persist);
        setPitch(pitch, persist);
    }

    /**
     * The play-count tracker receives the player's duration as it is when the track is selected.
     */
    @Override
    public void onMusicSelected(Music music) {
        this.playRecord.onTrackStart(music, this.player.getDuration());
    }

    public int getPosition() {
        return this.player.getCurrentPosition();
    }

    public void setPlayCallback(MusicAction action, boolean persist) {
        this.player.loadSource(action, persist);
    }


    /**
     * Progress tick from the player, re-posted to the main thread when needed; it fans out to
     * listeners, the play-count tracker, the media session position and PlayerNotifier.
     */
    @Override
    public void onProgressChanged(final int timestamp, final int duration) {
        if (BackgroundExecutor.isMainThread()) {
            for (PlayerCallback callback : (List<PlayerCallback>) listeners) {
                callback.onPositionChanged(timestamp);
            }
            this.playRecord.onProgress(timestamp, duration);
            MediaSessionManager.getInstance().setPosition(timestamp);
            PlayerNotifier.getInstance().onProgress(timestamp);
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.onProgressChanged(timestamp, duration);
            }
        });
    }

    /**
     * Returns the live list, not a copy, so changing it changes who receives callbacks.
     */
    public List getListeners() {
        return this.listeners;
    }

    /**
     * Non-empty fallbackMusics are shuffled into the queue at once on the calling thread.
     * Otherwise a given sourceSet is loaded in the background, falling back to MusicSet -1 when it
     * yields nothing and is not already set -1, and the result is shuffled on the main thread.
     * With no fallback and no set, nothing happens.
     */
    public void fillEmptyQueue(MusicSet sourceSet, List fallbackMusics) {
        if (ListUtils.size(fallbackMusics) == 0) {
            if (sourceSet != null) {
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        List musics = AudioController.this.loadMusicList(sourceSet);
                        if (ListUtils.size(musics) == 0 && sourceSet.getId() != -1) {
                            musics = AudioController.this.loadMusicList(new MusicSet(-1));
                        }
                        final List finalMusics = musics;
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                AudioController.this.shuffleMusicList(finalMusics);
                            }
                        });
                    }
                });
                return;
            }
            return;
        }
        shuffleMusicList(fallbackMusics);
    }

    public float getPitch() {
        return this.player.getPitch();
    }

    public int getQueueSize() {
        return playQueue.size();
    }

    /**
     * Frees the player's engine; the next play builds it again.
     */
    public void release() {
        this.player.release();
    }

    public void stopPlayback() {
        stop(false);
    }

    public float getSpeed() {
        return this.player.getSpeed();
    }

    /**
     * Clears pending state and gives up audio focus before stopping the player; the Runnable
     * passed along sends the exit command to MusicPlayService if it is running, and exiting is
     * forwarded to player.stopPlayback.
     */
    public void stop(boolean exiting) {
        if (Logger.enabled) {
            Log.d("AudioController", "stop");
        }
        resetPendingFlags();
        AudioFocusManager.getInstance().abandonFocus();
        this.player.stopPlayback(exiting, new Runnable() {
            @Override
            public void run() {
                if (MusicPlayService.isRunning()) {
                    MusicPlayService.startCommand(AudioController.this.context, "opraton_action_exit");
                }
            }
        });
    }

    /**
     * Reorders the queue; only handlePlayResult follows, and the player is not called.
     */
    public void swapMusic(int fromIndex, int toIndex) {
        if (Logger.enabled) {
            Log.d("AudioController", "swapMusic");
        }
        handlePlayResult(playQueue.swap(fromIndex, toIndex));
    }

    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    /**
     * Copies source's fields onto the queue entries that forEachEqual matches, via
     * Music.updateFrom.
     */
    public void updateMusic(final Music source) {
        if (Logger.enabled) {
            Log.d("AudioController", "updateMusic");
        }
        updateMusicWith(source, (target, src) -> ((Music) target).updateFrom((Music) src), null);
    }

    /**
     * Generic in-place update on the main thread: action(target, source) runs for matching
     * entries, the result goes through handlePlayResult, and the optional musicAction then
     * receives it with its return value ignored.
     */
    public void updateMusicWith(final Music music, final AudioPlayerQueue.ItemAction action, final MusicAction<AudioPlayerQueue.QueueResult> musicAction) {
        if (Logger.enabled) {
            Log.d("AudioController", "updateMusic2");
        }
        if (BackgroundExecutor.isMainThread()) {
            AudioPlayerQueue.QueueResult result = playQueue.forEachEqual(music, action);
            handlePlayResult(result);
            if (musicAction != null) {
                musicAction.perform(result);
                return;
            }
            return;
        }
        AudioController self = this;
        MainHandler.getInstance().post(() -> self.updateMusicWith(music, action, musicAction));
    }

    /**
     * User skip: fills an empty queue first, moves with moveToNext(false), and hands the current
     * track to the player with 5 even when the cursor did not move; handlePlayResult runs only for
     * a changed current track.
     */
    public void playNext() {
        if (Logger.enabled) {
            Log.d("AudioController", "next");
        }
        ensureQueueNotEmpty();
        AudioPlayerQueue.QueueResult result = playQueue.moveToNext(false);
        if (result.isDataChanged()) {
            clearPreviousFlag();
            resetPendingFlags();
        }
        player.playNext(getCurrentMusic(), 5);
        if (result.isDataChanged()) {
            handlePlayResult(result);
        }
    }

    /**
     * Copies fields from each given track onto its matching queue entries via Music.updateFrom.
     */
    public void updateMusicList(final List musics) {
        if (Logger.enabled) {
            Log.d("AudioController", "updateMusic3");
        }
        updateMusicListWith(musics, (target, src) -> ((Music) target).updateFrom((Music) src), null);
    }

    /**
     * Same shape as updateMusicWith, but matches the queue against a whole list through
     * forEachInList.
     */
    public void updateMusicListWith(final List list, final AudioPlayerQueue.ItemAction action, final MusicAction<AudioPlayerQueue.QueueResult> callback) {
        if (Logger.enabled) {
            Log.d("AudioController", "updateMusic3");
        }
        if (BackgroundExecutor.isMainThread()) {
            AudioPlayerQueue.QueueResult result = playQueue.forEachInList(list, action);
            handlePlayResult(result);
            if (callback != null) {
                callback.perform(result);
                return;
            }
            return;
        }
        AudioController self = this;
        MainHandler.getInstance().post(() -> self.updateMusicListWith(list, action, callback));
    }

    /**
     * Runs the queue's forEachMatching with the predicate on the main thread, then hands the
     * result to the optional action.
     */
    public void updateMusicBatch(final AudioPlayerQueue.ItemIndexPredicate predicate, final MusicAction action) {
        if (Logger.enabled) {
            Log.d("AudioController", "updateMusic2");
        }
        if (BackgroundExecutor.isMainThread()) {
            AudioPlayerQueue.QueueResult result = playQueue.forEachMatching(predicate);
            handlePlayResult(result);
            if (action != null) {
                action.perform(result);
                return;
            }
            return;
        }
        AudioController self = this;
        MainHandler.getInstance().post(() -> self.updateMusicBatch(predicate, action));
    }

    /**
     * A throwaway Music carrying only musicId and the artwork serves as the match key; matched
     * queue entries take its artwork.
     */
    public void updateMusicAlbum(final int musicId, final String albumName) {
        if (Logger.enabled) {
            Log.d("AudioController", "updateMusicAlbum");
        }
        Music music = new Music(musicId);
        music.setArtwork(albumName);
        updateMusicWith(music, (target, src) -> ((Music) target).setArtwork(((Music) src).getArtwork()), result -> {
            if (!result.isQueueChanged()) {
                notifyPlayListChanged();
            }
            return true;
        });
    }

    /**
     * Main-thread fan-out of a new current track to listeners, the widget and PlayerNotifier; from
     * other threads it posts itself.
     */
    public void notifyCurrentMusic(Music music) {
        if (BackgroundExecutor.isMainThread()) {
            for (PlayerCallback callback : (List<PlayerCallback>) listeners) {
                callback.onMusicChanged(music);
            }
            updateWidget();
            PlayerNotifier.getInstance().onMusicChanged(music);
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.notifyCurrentMusic(music);
            }
        });
    }

    /**
     * Sets albumName as artwork on queue entries matched by forEachInList, then fires
     * onPlayListChanged if the queue did not report a change.
     */
    public void updateMusicSetAlbum(List musics, final String albumName) {
        if (Logger.enabled) {
            Log.d("AudioController", "updateMusicSetAlbum");
        }
        updateMusicListWith(musics, (target, src) -> ((Music) target).setArtwork(albumName), result -> {
            if (!result.isQueueChanged()) {
                notifyPlayListChanged();
            }
            return true;
        });
    }

    /**
     * Tells the listeners that the music library changed (a sort order, a set, an artwork), so
     * lists built from it reload.
     */
    public void notifyDataChanged() {
        notifyListeners(new MusicListChangedEvent());
    }

    /**
     * Listener-only notification; the widget and the service notification are left alone here.
     */
    public void notifyPlayListChanged() {
        if (BackgroundExecutor.isMainThread()) {
            for (PlayerCallback callback : (List<PlayerCallback>) listeners) {
                callback.onPlayListChanged();
            }
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.notifyPlayListChanged();
            }
        });
    }

    /**
     * Schedules BaseAppWidget.sendUpdateBroadcast 50 ms later under the updateWidget tag, so the
     * broadcast runs later rather than inside the current call.
     */
    public void updateWidget() {
        if (Logger.enabled) {
            Log.e("BaseAppWidget", "updateWidget");
        }
        BackgroundTasks.postDelayed("updateWidget", new Runnable() {
            @Override
            public void run() {
                BaseAppWidget.sendUpdateBroadcast(AudioController.this.context);
            }
        }, 50L);
    }

    /**
     * Removes a pending delayPlay first so a scheduled play cannot undo this pause, resets pending
     * state including the sleep timer, then stops through player.stopNow.
     */
    public void pause() {
        if (Logger.enabled) {
            Log.d("AudioController", "pause");
        }
        MainHandler.getInstance().removeCallbacks(this.playRunnable);
        resetPendingFlags();
        this.player.stopNow();
    }

    /**
     * Same as pause but ends with player.stopInBackground.
     */
    public void pauseWithoutSlide() {
        if (Logger.enabled) {
            Log.d("AudioController", "pauseWithOutSlide");
        }
        MainHandler.getInstance().removeCallbacks(this.playRunnable);
        resetPendingFlags();
        this.player.stopInBackground();
    }


    /**
     * After the restore it fills an empty queue and refuses an empty queue or a track without a
     * path with a toast. It calls player.suspend when the player already holds this same track,
     * and otherwise hands the track over with 1.
     */
    public void play() {
        if (Logger.enabled) {
            Log.d("AudioController", "play");
        }
        // The queue is still being restored; play once it is ready
        if (!prepared) {
            pendingPlay = true;
            return;
        }
        resetPendingFlags();
        ensureQueueNotEmpty();
        // ensureQueueNotEmpty leaves the queue empty when the library itself has no tracks.
        if (playQueue.count() == 0) {
            ToastUtil.show(context, R.string.list_is_empty);
            return;
        }
        Music music = getCurrentMusic();
        if (TextUtils.isEmpty(music.getPath())) {
            ToastUtil.show(context, R.string.invalid_music);
        } else if (player.hasCurrentMusic() && music.equals(player.getCurrentMusic())) {
            player.suspend();
        } else {
            player.playNext(music, 1);
        }
    }


    /**
     * Removing first keeps at most one scheduled play, so a second call restarts the delay instead
     * of adding another.
     */
    public void delayPlay(long delayInMillis) {
        MainHandler.getInstance().removeCallbacks(playRunnable);
        MainHandler.getInstance().postDelayed(playRunnable, delayInMillis);
    }

    public void playOrPause() {
        if (Logger.enabled) {
            Log.d("AudioController", "playOrPause");
        }
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Delivers any event object through onDataChanged on the main thread; tempo, gapless and
     * list-changed events travel this way.
     */
    public void notifyListeners(final Object newMsg) {
        if (BackgroundExecutor.isMainThread()) {
            for (PlayerCallback callback : (List<PlayerCallback>) listeners) {
                callback.onDataChanged(newMsg);
            }
            return;
        }
        AudioController self = this;
        MainHandler.getInstance().post(() -> self.notifyListeners(newMsg));
    }

    /**
     * Like playNext, but it steps back and sets previousRequested instead of clearing it, so a
     * following error skip also goes backwards.
     */
    public void previous() {
        if (Logger.enabled) {
            Log.d("AudioController", "previous");
        }
        ensureQueueNotEmpty();
        AudioPlayerQueue.QueueResult previousResult = playQueue.moveToPrevious();
        if (previousResult.isDataChanged()) {
            previousRequested = true;
            resetPendingFlags();
        }
        player.playNext(getCurrentMusic(), 5);
        if (previousResult.isDataChanged()) {
            handlePlayResult(previousResult);
        }
    }

    /**
     * Set by previous(), cleared by clearPreviousFlag; read only by the delayed error skip in
     * onQueueChanged.
     */
    private boolean previousRequested;
    /**
     * False until LastPlayRestorer finishes; package-private so it can be set there, and while it
     * is false play only records pendingPlay.
     */
    boolean prepared;
    /**
     * A play requested before prepared; LastPlayRestorer runs it, and resetPendingFlags drops it.
     */
    boolean pendingPlay;
    /**
     * One shared instance, so delayPlay, pause and pauseWithoutSlide can remove it from
     * MainHandler by identity.
     */
    private final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            AudioController.this.play();
        }
    };
    /**
     * Set by setSleepTimerOn; consumed by the next completion report, cancelSleepTimer or
     * resetPendingFlags.
     */
    private boolean sleepTimerOn;

}
