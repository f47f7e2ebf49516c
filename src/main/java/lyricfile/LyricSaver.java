package lyricfile;

import com.prisario.music.entity.Music;

import app.player4.AudioController;
import data.BackgroundTask;
import data.MusicDataManager;
import lyric.LyricStateController;

/**
 * Assigns a lyric file to a song: stores the path on the song and in the music table, and
 * refreshes the queued copies so the lyric views load it again. Main thread.
 */
public final class LyricSaver {

    private LyricSaver() {
    }

    /**
     * A null path drops the assignment, so the lyrics are looked for beside the song again.
     */
    public static void updateLyricPath(final Music music, String path) {
        music.setLyricPath(path);
        // Only the table write runs in the background. The song object already holds the new path.
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                MusicDataManager.getInstance().updateMusic(music);
            }
        });
        // The file may be new under the old path, so every view loads again.
        LyricStateController.invalidateAll();
        AudioController.getInstance().updateMusic(music);
    }
}
