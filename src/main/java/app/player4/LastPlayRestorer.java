/*
 * Startup step run on the main thread after PlayListLoader has loaded the saved playlist: if the
 * queue is still empty it installs the list, reselects and seeks to the last track, then marks the
 * controller prepared and runs any play requested meanwhile.
 */
package app.player4;

import android.util.Log;

import com.prisario.music.entity.Music;

import util.Logger;

import java.util.Arrays;
import java.util.List;

class LastPlayRestorer implements Runnable {
    final PlayListLoader loader;
    final List list;

    LastPlayRestorer(PlayListLoader loader, List list) {
        this.loader = loader;
        this.list = list;
    }

    @Override
    public void run() {
        // A queue the user set during the load is left alone, though prepared is still set below.
        if (loader.audioController.playQueue.size() == 0) {
            if (loader.lastPlay != null && loader.lastPlay.length == 2 && loader.lastPlay[0] != -1) {
                if (Logger.enabled) {
                    Log.e("AudioController", "lastPlayData:" + Arrays.toString(loader.lastPlay));
                }
                Music music = new Music(loader.lastPlay[0]);
                // A saved track missing from the list gives -1, which Math.max turns into index 0.
                int index = Math.max(0, list.indexOf(music));
                AudioPlayerQueue.QueueResult result = loader.audioController.playQueue.replaceAll(list, index);
                if (result.isDataChanged()) {
                    loader.audioController.player.playNext(loader.audioController.getCurrentMusic(), 24);
                }
                if (loader.lastPlay[1] > 0 && music.equals(loader.audioController.getCurrentMusic())) {
                    loader.audioController.seekTo(loader.lastPlay[1], false);
                }
                loader.audioController.handlePlayResult(result);
            } else {
                AudioPlayerQueue.QueueResult result = loader.audioController.playQueue.replaceAll(list, 0);
                loader.audioController.handlePlayResult(result);
            }
        }
        loader.audioController.prepared = true;
        if (loader.audioController.pendingPlay) {
            loader.audioController.pendingPlay = false;
            loader.audioController.play();
        }
    }
}
