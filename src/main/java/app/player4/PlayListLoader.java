/*
 * Background half of the startup restore: loads the saved music set off the main thread, then
 * posts a LastPlayRestorer holding the list to the main handler.
 */
package app.player4;

import com.prisario.music.entity.MusicSet;

import util.MainHandler;

import java.util.List;

class PlayListLoader implements Runnable {
    final AudioController audioController;
    final MusicSet set;
    final int[] lastPlay;

    PlayListLoader(AudioController audioController, MusicSet set, int[] lastPlay) {
        this.audioController = audioController;
        this.set = set;
        this.lastPlay = lastPlay;
    }

    @Override
    public void run() {
        final List list = audioController.loadMusicList(set);
        MainHandler.getInstance().post(new LastPlayRestorer(this, list));
    }
}
