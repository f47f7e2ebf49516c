/*
 * Counts one play for each started track. onTrackStart records the start on a background task and
 * remembers the track. Once playback passes the threshold, onProgress raises the in-memory count
 * and persists it in the background, then re-notifies the current music from the main thread.
 */
package app.player4;

import event.MusicChangedEvent;

import com.prisario.music.entity.Music;

import data.BackgroundTask;
import data.MusicDataManager;

import util.MainHandler;

public class PlayCountTracker {
    private Music current;

    public void onProgress(int position, int duration) {
        // a track counts as played once three quarters of it have passed
        if (current == null || position < current.getDuration() * 3 / 4) return;
        current.setPlayCount(current.getPlayCount() + 1);
        final Music finished = current;
        // Forgetting the track makes later progress calls return early, so one start can add at
        // most one play.
        current = null;
        // Only ids above zero are persisted; the in-memory count rises regardless.
        if (finished.getId() > 0) {
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    MusicDataManager.getInstance().increasePlayCount(finished.getId());
                    // The notification is posted back to the main handler after the database
                    // write, so listeners read the updated count.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            AudioController.getInstance().notifyCurrentMusic(AudioController.getInstance().getCurrentMusic());
                        }
                    });
                }
            });
        }
    }

    public void onTrackStart(Music music, int maxPosition) {
        // An unknown stored duration, zero or less, is replaced by the player's max position, and
        // listeners are told the music changed.
        if (music.getDuration() <= 0 && maxPosition != 0) {
            music.setDuration(maxPosition);
            AudioController.getInstance().notifyListeners(new MusicChangedEvent(music));
        }
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                MusicDataManager.getInstance().recordPlay(music.getId(), System.currentTimeMillis(), music.getDuration());
            }
        });
        // Set after the record task is queued; onProgress stays inert until this call.
        current = music;
    }

}
