package app.player4;

import com.prisario.music.entity.Music;

import data.BackgroundTask;
import data.MusicDataManager;

import java.util.List;

/**
 * Keeps the saved play queue (set -9 in the music database) in step with the player's queue, so
 * the next start restores it: refresh() stores the current queue on the database thread, which
 * runs the writes in the order they were asked for.
 */
class NotificationHelper {

    /**
     * Takes a copy of the queue now (on the main thread, which owns it) and writes it in the
     * background.
     */
    void refresh() {
        final List<Music> queue = AudioController.getInstance().getMusicList(false);
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                MusicDataManager.getInstance().saveSortOrder(queue, -9);
            }
        });
    }
}
