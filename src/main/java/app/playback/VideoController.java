/*
 * A singleton that drives a VideoPlayer from one of two PlayQueues and spreads playback state to
 * the rest of the app. The active queue sets the mode index, 0 for the main queue and 1 for the
 * second, and the controller starts on the second. Queue edits go through PlayQueue, and each
 * QueueResult is passed to handleResult, which posts list and item events, refreshes the service
 * notification and broadcasts metadata for music items. As the player's listener, it advances the
 * queue itself on completion or error, honoring an armed sleep timer and the reversing flag set by
 * playPrevious. Several queue-changing methods re-post themselves to the main thread when called
 * from another one.
 */
package app.playback;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.floating.VideoFloatingHelper;
import com.prisario.mediaplayer.service.VideoPlayService;

import settings.SettingsManager;

import util.AppHolder;
import util.Logger;
import util.MainHandler;
import util.ToastUtil;

import app.db.MediaDao;
import app.event.MainThreadBus;
import app.player.ErrorInfo;
import app.player.MediaList;
import app.player.PlayerListener;
import app.player.SurfaceOutput;
import app.player.VideoOutput;
import app.player.VideoPlayer;
import app.wrapper.MediaItemHolder;
import app.wrapper.ValueFilter;

import task.BackgroundTasks;

import events.AbLoopEvent;
import playerevent.DisplayChangeEvent;
import events.ModeEvents;
import playerevent.OfflineEvent;
import playerevent.PlayErrorEvent;
import playerevent.PlayStatusEvent;
import playerevent.PreparedEvent;
import playerevent.RepeatEvent;
import events.SpeedEvent;
import app.event.StatusEvent;

import playmode.ModeStyleUtil;
import playmode.PlayMode;

import java.util.ArrayList;
import java.util.List;

public class VideoController implements PlayerListener {
    private static VideoController instance;
    private final VideoPlayer player;
    /**
     * Each queue keeps its own PlayMode loaded through ModeStyleUtil. queue points at whichever
     * one is active.
     */
    private final PlayQueue mainQueue, secondQueue;
    private PlayQueue queue;
    private PlayHistoryHelper recorder;
    private Context context;
    private String tag = "";
    /**
     * reversing makes the error-driven advance step backwards. sleepPending marks an armed sleep
     * timer, which the next stop or error fires instead of advancing.
     */
    private boolean reversing, abLoopEnabled, sleepPending;

    /**
     * Only stored and read here. setAbLoopEnabled(false) zeroes both.
     */
    private int abLoopStart, abLoopEnd;
    /**
     * Posted by scheduleTick and removed by stopPlayback.
     */
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            playOrToggle();
        }
    };
    private VideoFloatingHelper floatingHelper;

    private VideoController() {
        this.mainQueue = new PlayQueue(ModeStyleUtil.getMainMode());
        this.secondQueue = new PlayQueue(ModeStyleUtil.getSecondMode());
        // The controller starts in mode 1 until switchMode(0) selects the main queue.
        this.queue = this.secondQueue;
        this.player = new VideoPlayer();
        this.player.setListener(this);
        this.context = AppHolder.getInstance().getContext();
        this.recorder = new PlayHistoryHelper();
        this.tag = "";
    }

    /**
     * Failed results such as NONE are ignored. The item work runs only for dataChanged, and
     * getCurrentItem never returns null, so the broadcast always has an item.
     */
    private void handleResult(PlayQueue.QueueResult result) {
        if (Logger.enabled) {
            Log.v("VideoController", result.toString());
        }
        if (result.isSucceed() && (result.isQueueChanged() || result.isDataChanged())) {
            if (result.isQueueChanged())
                notifyMusicListChanged();
            if (result.isDataChanged()) {
                MediaItem item = getCurrentItem();
                updateNotification(false);
                notifyMusicChanged(item);
                sendMetaChangedBroadcast(item);
            }
        }
    }

    private void sendMetaChangedBroadcast(MediaItem item) {
        // Items that are not music send nothing. The same gate applies to the play-state broadcast
        // below.
        if (item.isMusic()) {
            Intent intent = new Intent("com.android.music.metachanged");
            intent.putExtra("id", item.getId());
            intent.putExtra("track", item.getTitle());
            intent.putExtra("duration", item.getDuration());
            intent.putExtra("package", context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    private void sendPlayStateBroadcast(MediaItem item, boolean isPlaying) {
        if (item.isMusic()) {
            Intent intent = new Intent("com.android.music.playstatechanged");
            intent.putExtra("id", item.getId());
            intent.putExtra("track", item.getTitle());
            intent.putExtra("duration", item.getDuration());
            intent.putExtra("package", context.getPackageName());
            intent.putExtra("playing", isPlaying);
            context.sendBroadcast(intent);
        }
    }

    private void notifyModeChanged() {
        if (Logger.enabled) {
            Log.v("VideoController", "notifyModeChanged");
        }
        MainThreadBus.getInstance().post(ModeEvents.create(this.getMode()));
    }

    /**
     * Only mode 0 loads from MediaDao. A null set becomes a MediaSet built with -1, and the last
     * argument is true when the set's folder id is negative. Mode 1 gets an empty list.
     */
    private List loadSetItems(MediaSet mediaSet) {
        if (this.getModeIndex() == 0) {
            if (mediaSet == null) {
                mediaSet = new MediaSet(-1);
            }
            return MediaDao.getSetItems(0, mediaSet, mediaSet.getFolderId() < 0);
        }
        return new ArrayList(0);
    }

    private void clearReverse() {
        if (this.reversing) {
            this.reversing = false;
        }
    }

    /**
     * The queue being left is cleared before the reference moves. Entering or staying in mode 0
     * also attaches a detached surface output through applyPlayerState.
     */
    private void switchMode(int newMode) {
        if (newMode != getModeIndex()) {
            if (newMode == 0) {
                queue.clear();
                queue = mainQueue;
                applyPlayerState(SurfaceOutput.createDetached());
            } else {
                queue.clear();
                queue = secondQueue;
            }
        } else if (newMode == 0) {
            this.applyPlayerState(SurfaceOutput.createDetached());
        }
    }

    // Loads the default media set when the queue is empty.
    private void ensureQueue() {
        // In mode 1 the loaded list is empty, so the queue stays empty, and callers such as
        // playOrToggle check the count again.
        if (queue.count() == 0) {
            setMusic(loadSetItems(null), 0);
        }
    }

    public static VideoController getInstance() {
        // Creates the single controller lazily, with a second check under a lock on the class.
        if (instance == null) {
            synchronized (VideoController.class) {
                if (instance == null) {
                    instance = new VideoController();
                }
            }
        }
        return instance;
    }

    public int getAbLoopStart() {
        return abLoopStart;
    }

    public void swapItems(int first, int second) {
        this.handleResult(this.queue.swapItems(first, second));
    }

    public boolean isPrepared() {
        return player.ended;
    }

    public void replaceItem(MediaItem mediaItem, PlayQueue.PairAction pairAction) {
        // From another thread the call is re-posted to the main handler and runs later, so the
        // queue is only touched on the main thread.
        if (isMainThread()) {
            this.handleResult(this.queue.replaceMatching(mediaItem, pairAction));
        } else {
            MainHandler.getInstance().post(new Runnable() {
                public void run() {
                    replaceItem(mediaItem, pairAction);
                }
            });
        }
    }

    public String getTag() {
        return tag;
    }

    public void updateMediaItems(List list) {
        // Each queue entry equal to an entry of list receives that entry's data through
        // MediaItem.copyFrom, which updates the queued objects in place.
        PlayQueue.PairAction action = new PlayQueue.PairAction() {
            @Override
            public void accept(Object t, Object u) {
                copyFrom((MediaItem) t, (MediaItem) u);
            }

            public void copyFrom(MediaItem target, MediaItem source) {
                target.copyFrom(source);
            }
        };
        if (this.isMainThread()) {
            this.handleResult(this.queue.replaceMatchingAny(list, action));
        } else {
            MainHandler.getInstance().post(new Runnable() {
                public void run() {
                    updateMediaItems(list);
                }
            });
        }
    }

    public int getQueueSize() {
        return this.queue.getSize();
    }

    public void updateItemsWith(final List list, final PlayQueue.PairAction pairAction) {
        if (this.isMainThread()) {
            this.handleResult(this.queue.replaceMatchingAny(list, pairAction));
        } else {
            MainHandler.getInstance().post(new Runnable() {
                public void run() {
                    updateItemsWith(list, pairAction);
                }
            });
        }
    }

    public int getModeIndex() {
        // An identity check on the active queue.
        return this.queue == this.mainQueue ? 0 : 1;
    }

    /**
     * In mode 1 with output mode 0 or 1, or with output mode 3 and a current item whose id is
     * -1, the service is asked to exit instead of updating its notification.
     */
    public void updateNotification(boolean force) {
        Log.d("VideoController", "updateNotification: " + VideoPlayService.isRunning());
        // force skips the isRunning check. onPlayStateChanged and applyPlayerState always pass
        // true.
        if (force || VideoPlayService.isRunning()) {
            if (this.getModeIndex() == 1) {
                int outputMode = getPlaybackState().getMode();
                // By operator precedence this reads as output mode 1, or mode 0, or (mode 3 and id
                // -1).
                if (outputMode == 1 || outputMode == 0 || outputMode == 3 && this.getCurrentItem().getId() == -1) {
                    if (VideoPlayService.isRunning()) {
                        VideoPlayService.startCommand(this.context, "opraton_action_exit");
                    }
                    return;
                }
            }
            VideoPlayService.startCommand(this.context, "ACTION_UPDATE_NOTIFICATION");
        }
    }

    public float getSpeed() {
        float speed = this.player.getSpeed();
        // A negative speed from the player is reported as the normal speed 1.0.
        if (speed < 0.0f) {
            return 1.0f;
        }
        return speed;
    }

    public int getPlayerStatus() {
        return this.player.getVideoHeight();
    }

    public PlayMode getSecondaryMode() {
        return this.secondQueue.getMode();
    }

    public int getSeekState() {
        return this.player.getVideoWidth();
    }

    public boolean isMainThread() {
        // Compares the calling thread with the main looper's thread. Each re-posting method relies
        // on this check.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    public boolean isBuffering() {
        return this.player.isPreparing();
    }

    /**
     * True when the loaded media has no audio track to play on its own.
     */
    public boolean isAudioUnsupported() {
        return this.player.isPlayable() && this.player.getTrackInfo().getAudioTrackCount() == 0;
    }

    public boolean isAbLoopEnabled() {
        return this.abLoopEnabled;
    }

    public boolean hasFloatingView() {
        return this.floatingHelper != null;
    }

    public boolean isSleepTimerSet() {
        return this.sleepPending;
    }

    public void playNext() {
        // A user skip: next(false) takes the sequential order. When the cursor does not move
        // (NONE), a player that is not playing is started through playOrToggle instead.
        this.ensureQueue();
        PlayQueue.QueueResult modifyPlaylist = this.queue.next(false);
        if (modifyPlaylist.isDataChanged()) {
            this.clearReverse();
            this.cancelSleepTimer();
            // Must run before setDataSource, because recordPosition reads the item still loaded in
            // the player.
            this.recordPosition(this.getPosition());
            this.player.setDataSource(this.getCurrentItem(), 1);
            this.handleResult(modifyPlaylist);
        } else if (!this.isPlaying()) {
            this.playOrToggle();
        }
    }

    public void notifyMusicChanged(MediaItem mediaItem) {
        if (Logger.enabled) {
            Log.v("VideoController", "notifyMusicChanged");
        }
        MainThreadBus.getInstance().post(MediaItemHolder.create(mediaItem));
    }

    public void notifyMusicListChanged() {
        if (Logger.enabled) {
            Log.v("VideoController", "notifyMusicListChanged");
        }
        MainThreadBus.getInstance().post(ValueFilter.create(-1, -1));
    }

    public void stopPlayback() {
        // The pending tick is removed first so it cannot call playOrToggle after the stop. The
        // sleep timer is cancelled only in mode 0.
        MainHandler.getInstance().removeCallbacks(this.tickTask);
        if (this.getModeIndex() == 0) {
            this.cancelSleepTimer();
        }
        this.player.startSource();
    }

    public void release() {
        this.cancelSleepTimer();
        this.player.releaseController();
    }

    public void playOrToggle() {
        if (this.getModeIndex() == 0) {
            this.cancelSleepTimer();
        }
        this.ensureQueue();
        // Checked after ensureQueue, because loading can leave the queue empty.
        if (this.queue.count() == 0) {
            ToastUtil.show(this.context, R.string.list_is_empty);
        } else {
            MediaItem currentItem = this.getCurrentItem();
            if (TextUtils.isEmpty(currentItem.getPath())) {
                ToastUtil.show(this.context, R.string.invalid_music);
            } else if (this.player.isPlayable() && currentItem.equals(this.player.getMediaItem())) {
                this.player.pauseSource();
            } else {
                this.player.setDataSource(currentItem, 1);
            }
        }
    }

    public void scheduleTick(long delayMs) {
        // Removing first keeps at most one tick pending, so a new call replaces the earlier delay.
        MainHandler.getInstance().removeCallbacks(tickTask);
        MainHandler.getInstance().postDelayed(tickTask, delayMs);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        updateNotification(true);
        MainThreadBus.getInstance().post(RepeatEvent.create(isPlaying));
        sendPlayStateBroadcast(getCurrentItem(), isPlaying);
    }

    public void togglePlayPause() {
        if (this.isPlaying()) {
            this.stopPlayback();
        } else {
            this.playOrToggle();
        }
    }

    @Override
    public void onPlayStatus(PlayStatusEvent playStatusEvent) {
        MainThreadBus.getInstance().post(playStatusEvent);
        recorder.onPlayProgress(playStatusEvent.getProgress());
        // A last-play time of 0 or -1 counts as never played. The first progress event stamps the
        // time and records a recent play, and later events skip this.
        if (this.getCurrentItem().getLastPlayTime() == 0 || this.getCurrentItem().getLastPlayTime() == -1) {
            this.getCurrentItem().setLastPlayTime(System.currentTimeMillis());
            recorder.recordRecentPlay(this.getCurrentItem());
        }
    }

    public void playPrevious() {
        this.ensureQueue();
        // On a non-empty queue previous always reports dataChanged, so the else branch runs only
        // for an empty queue, where playOrToggle shows the empty-list toast.
        PlayQueue.QueueResult modifyPlaylist = this.queue.previous();
        if (modifyPlaylist.isDataChanged()) {
            // Makes a later playback error step backwards, until clearReverse runs on the next
            // forward change.
            this.reversing = true;
            this.cancelSleepTimer();
            this.recordPosition(this.getPosition());
            this.player.setDataSource(this.getCurrentItem(), 1);
            this.handleResult(modifyPlaylist);
        } else if (!this.isPlaying()) {
            this.playOrToggle();
        }
    }

    @Override
    public void onMusicStarted(MediaItem mediaItem, boolean preparing) {

    }

    @Override
    public void onMusicStopped(MediaItem mediaItem, boolean preparing) {
        if (Logger.enabled) {
            Log.e("AudioController", "onPrepared:" + mediaItem.getTitle() + " preparing:" + preparing);
        }
        // Only when preparing is false does the item get a last-play time and a recent-play
        // record.
        MainThreadBus.getInstance().post(PreparedEvent.create(mediaItem, preparing));
        if (!preparing) {
            mediaItem.setLastPlayTime(System.currentTimeMillis());
            recorder.recordRecentPlay(mediaItem);
        }
    }

    public PlayQueue.QueueResult removeAt(int position) {
        // An out-of-range position, including -1 from removeItem's lookup, gives NONE, which
        // onItemsRemoved and handleResult both ignore.
        PlayQueue.QueueResult modifyPlaylist = this.queue.removeAt(position);
        onItemsRemoved(modifyPlaylist);
        return modifyPlaylist;
    }

    /**
     * After a removal that changed the current item, the next one is loaded, or an emptied queue
     * stops and closes the player.
     */
    private void onItemsRemoved(PlayQueue.QueueResult modifyPlaylist) {
        if (modifyPlaylist.isDataChanged()) {
            this.clearReverse();
            this.cancelSleepTimer();
            if (this.queue.getSize() == 0) {
                this.stopAndClose();
            } else {
                this.recordPosition(this.getPosition());
                // Passes state 1 if the player was playing and 0 otherwise, so the play state
                // carries over to the next item.
                this.player.setDataSource(this.getCurrentItem(), this.isPlaying() ? 1 : 0);
            }
        }
        this.handleResult(modifyPlaylist);
    }

    @Override
    public void onSleepTimerSet(StatusEvent sleepTimerEvent) {
        MainThreadBus.getInstance().post(sleepTimerEvent);
    }

    public PlayQueue.QueueResult removeItem(MediaItem item) {
        // Removes only the first entry equal by ObjectUtils.equals, while PlayQueue.removeItem
        // drops every match.
        return this.removeAt(MediaItemUtils.indexOf(this.queue.getItems(), item));
    }

    @Override
    public void setVisualizer(ErrorInfo errorInfo) {
        if (Logger.enabled) {
            Log.w("AudioController", "onError:" + errorInfo.toString() + ", curmusic====" + getCurrentItem().getPath());
        }
        // The failed item's saved position is reset to 0 before any other handling.
        this.recordPosition(0);
        if (this.sleepPending) {
            this.sleepPending = false;
            SleepTimer.getInstance().onSleepTimeout();
        } else {
            MediaItem mediaItem = this.getCurrentItem();
            // Error code 2 while playing with output mode 1 posts a PlayErrorEvent after 500 ms
            // and does not advance.
            if (errorInfo.getErrorCode() == 2 && errorInfo.isWasPlaying() && this.getPlaybackState().getMode() == 1) {
                MainHandler.getInstance().postDelayed(() -> MainThreadBus.getInstance().post(new PlayErrorEvent(mediaItem)), 500L);
            } else {
                // The delayed advance below sets the player's buffering flag after loading the
                // next item, and this toast stays silent while that flag is set.
                if (errorInfo.isWasPlaying() && !TextUtils.isEmpty(mediaItem.getTitle()) && !this.player.buffering) {
                    ToastUtil.show(this.context, this.context.getString(R.string.invalid_music, mediaItem.getTitle()));
                }
                // Code 4, or a video item while the secondary mode style is shuffle, does not advance.
                // The advance runs after 1 s, backwards if reversing is set.
                if (errorInfo.getErrorCode() != 4 && (!mediaItem.isVideo() || this.getSecondaryMode().getStyle() != PlayMode.STYLE_SHUFFLE)) {
                    if (errorInfo.getErrorCode() == 3) {
                        this.player.ended = true;
                    }
                    // The queue only advances if the item was playing when it failed.
                    if (errorInfo.isWasPlaying()) {
                        BackgroundTasks.postDelayed("TAG_PLAY_NEXT", new Runnable() {
                            public void run() {
                                PlayQueue.QueueResult modifyPlaylist;
                                if (VideoController.this.reversing) {
                                    modifyPlaylist = VideoController.this.queue.previous();
                                } else {
                                    modifyPlaylist = VideoController.this.queue.next(true);
                                }
                                // Only a move that changed the item loads it. NONE, for example
                                // when next finds no index, leaves playback where it is.
                                if (modifyPlaylist.isSucceed() && modifyPlaylist.isDataChanged()) {
                                    VideoController.this.player.setDataSource(VideoController.this.getCurrentItem(), 1);
                                    VideoController.this.handleResult(modifyPlaylist);
                                    VideoController.this.player.buffering = true;
                                }
                            }
                        }, 1000L);
                    }
                }
            }
        }
    }

    public PlayQueue.QueueResult removeItems(final List list) {
        if (this.isMainThread()) {
            PlayQueue.QueueResult modifyPlaylist = this.queue.removeItems(list);
            onItemsRemoved(modifyPlaylist);
            return modifyPlaylist;
        } else {
            MainHandler.getInstance().post(new Runnable() {
                public void run() {
                    removeItems(list);
                }
            });
            return null;
        }
    }



    @Override
    public void onStopped() {
        // On completion the finished item's position is saved as its full duration.
        recordPosition(getCurrentItem().getDuration());
        clearReverse();
        if (sleepPending) {
            sleepPending = false;
            SleepTimer.getInstance().onSleepTimeout();
        } else {
            // A video with output mode 0 does not advance. Repeat all with the setting off pauses and
            // posts an offline event instead of moving on.
            boolean skipped = getCurrentItem().isVideo() && getPlaybackState().getMode() == 0;
            boolean paused = getMode().getStyle() == PlayMode.STYLE_REPEAT_ALL && !SettingsManager.getInstance().isAutoPlay();
            // The advance uses next(true), which follows the mode. If it fails, control falls to
            // the else branch below, which reloads the current item with state 0 at position 0, as
            // it does for a skipped video.
            if (!skipped && !paused) {
                PlayQueue.QueueResult advanced = queue.next(true);
                if (advanced.isSucceed()) {
                    player.setDataSource(getCurrentItem(), 1);
                    handleResult(advanced);
                    return;
                }
            }
            if (paused) {
                MainThreadBus.getInstance().post(new OfflineEvent());
                recordPosition(getCurrentItem().getDuration());
            } else {
                player.setDataSource(getCurrentItem(), 0);
                player.seekTo(0, false);
                // A made-up dataChanged result, so listeners refresh for the reloaded item.
                handleResult(PlayQueue.QueueResult.of(true, false));
            }
        }
    }

    public PlayQueue.QueueResult removeItemAt(int index) {
        return this.removeAt(index);
    }

    public void recordPosition(int position) {
        // Records against the item loaded in the player, not the queue's current item, which is
        // why callers record before changing the source.
        recorder.recordPlayPosition(player.getMediaItem(), position);
    }

    public void seekTo(int newPosition, boolean exact) {
        this.player.seekTo(newPosition, exact);
    }

    public void setPlayModeAndPersist(PlayMode playMode) {
        // Changes only the active queue's mode. The other queue keeps its own.
        this.queue.setMode(playMode);
        ModeStyleUtil.saveMode(playMode);
        this.notifyModeChanged();
    }

    public void setAudioSession(int audioSessionId) {
        player.selectTrack(audioSessionId);
    }

    public void applyPlayerState(VideoOutput playerState) {
        player.setDisplay(playerState);
        updateNotification(true);
        // Output mode 0 also saves the current position after the display change.
        if (playerState.getMode() == 0) {
            recordPosition(getPosition());
        }
        MainThreadBus.getInstance().post(DisplayChangeEvent.create(playerState));
    }

    public void cancelSleepTimer() {
        // Does nothing unless the timer is armed. User-driven changes (next, previous, set,
        // removal) call this, so picking another item cancels the timer.
        if (this.sleepPending) {
            this.sleepPending = false;
            SleepTimer.getInstance().reset();
            ToastUtil.show(this.context, R.string.sleep_close);
        }
    }

    public void setAbLoopEnd(int position) {
        this.abLoopEnd = position;
    }

    public void retainItems(final List list) {
        if (this.isMainThread()) {
            if (list != null) {
                // Every selected queue item is added to list, which is changed in place, so
                // selected items survive the retain.
                for (MediaItem item : (List<MediaItem>) this.queue.getItems()) {
                    if (item.isSelected()) {
                        list.add(item);
                    }
                }
            }
            PlayQueue.QueueResult modifyPlaylist = this.queue.retainItems(list);
            this.handleResult(modifyPlaylist);
            // The list-changed event is still sent when nothing was removed or list was null.
            if (!modifyPlaylist.isQueueChanged()) {
                this.notifyMusicListChanged();
            }
            return;
        }

        MainHandler.getInstance().post(new Runnable() {
            public void run() {
                retainItems(list);
            }
        });
    }

    public void setAbLoopStart(int position) {
        this.abLoopStart = position;
    }

    public void setMusic(final List list, final int position) {
        // Uses state 2 for the player's data source.
        this.setMusicWithState(list, position, 2);
    }

    public void releaseFloating() {
        if (this.floatingHelper != null) {
            this.floatingHelper.dismiss();
            this.floatingHelper = null;
        }
    }

    public void setMusicWithState(final List items, final int position, final int state) {
        if (Logger.enabled) {
            Log.d("VideoController", "setMusic1");
        }
        if (this.isMainThread()) {
            // A non-empty list switches to mode 1, which clears the main queue if it was active.
            if (items != null && !items.isEmpty()) {
                this.switchMode(1);
            }
            PlayQueue.QueueResult queueResult;
            // A null list only moves the cursor in the current queue. Otherwise the queue is
            // replaced and the cursor set to position, and neither path checks the range.
            if (items == null) {
                queueResult = this.queue.setCursor(position);
            } else {
                queueResult = this.queue.replaceAllAt(items, position);
            }
            // Both setCursor and replaceAllAt always report dataChanged, so the current item is
            // always loaded with the given state.
            if (queueResult.isDataChanged()) {
                this.clearReverse();
                this.cancelSleepTimer();
                this.recordPosition(this.getPosition());
                this.player.setDataSource(this.getCurrentItem(), state);
            }
            this.handleResult(queueResult);
        } else {
            MainHandler.getInstance().post(new Runnable() {
                public void run() {
                    setMusicWithState(items, position, state);
                }
            });
        }
    }

    public void setMusicAt(final List items, final MediaItem item) {
        this.setMusicAtWithState(items, item, 2);
    }

    public PlayMode getMode() {
        return this.queue.getMode();
    }

    public void setMusicAtWithState(final List items, final MediaItem item, final int state) {
        if (Logger.enabled) {
            Log.d("VideoController", "setMusic2");
        }
        // The item is looked up in the given list, or in the current queue when items is null. A
        // missing item falls back to index 0.
        this.setMusicWithState(items, items == null ? MediaItemUtils.indexOfOr(this.queue.getItems(), item, 0) : MediaItemUtils.indexOfOr(items, item, 0), state);
    }

    public MediaList getPlayerConfig() {
        return this.player.getTrackInfo();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public MediaItem getCurrentItem() {
        MediaItem item = (MediaItem) this.queue.current();
        // Never returns null: an empty queue yields an item from MediaItem.createForType for the
        // current mode index.
        return item == null ? MediaItem.createForType(this.getModeIndex()) : item;
    }

    public void setAbLoopEnabled(boolean enabled) {
        // Disabling zeroes both bounds. The event is posted whether the loop is turned on or off.
        if (!enabled) {
            abLoopEnd = 0;
            abLoopStart = 0;
        }
        abLoopEnabled = enabled;
        MainThreadBus.getInstance().post(AbLoopEvent.create(enabled));
    }

    public List getItems(boolean readOnly) {
        // readOnly returns the queue's own list. false returns a copy that can be edited without
        // touching the queue.
        if (readOnly) {
            return queue.getItems();
        }
        return new ArrayList(this.queue.getItems());
    }

    public void armSleepTimer() {
        // Only sets the flag. The next stop or error calls SleepTimer.onSleepTimeout instead of
        // advancing.
        sleepPending = true;
    }

    public int getCursor() {
        return this.queue.getCursor();
    }

    public void setSpeed(float value) {
        player.setSpeed(value);
        MainThreadBus.getInstance().post(SpeedEvent.create(value));
    }

    public int getPosition() {
        return player.getPosition();
    }

    public void setAbLoopRange(float start, float end) {
        player.setVolume(start, end);
    }

    public VideoOutput getPlaybackState() {
        VideoOutput display = player.getDisplay();
        // With no display set, an empty SurfaceOutput is returned, so the mode checks elsewhere
        // never see null.
        return display == null ? SurfaceOutput.createEmpty() : display;
    }

    public void showFloating() {
        // The helper is created on first use and reused until releaseFloating clears it.
        if (this.floatingHelper == null) {
            this.floatingHelper = new VideoFloatingHelper();
        }

        this.floatingHelper.showFloat();
    }

    public int getAbLoopEnd() {
        return abLoopEnd;
    }

    public void stopAndClose() {
        // The position is saved and floating is disabled before the stop. The exit command is sent
        // from the player's stop callback, and only if the service is running.
        this.recordPosition(this.getPosition());
        this.cancelSleepTimer();
        FloatingConfig.getInstance().setEnabled(false);
        this.player.stop(false, new Runnable() {
            @Override
            public void run() {
                if (VideoPlayService.isRunning()) {
                    VideoPlayService.startCommand(context, "opraton_action_exit");
                }
            }
        });
    }
}
