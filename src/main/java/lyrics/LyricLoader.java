package lyrics;

import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import app.lyric.LyricText;

import data.BackgroundTask;

import lyric.parser.LrcParser;
import lyric.parser.LyricResult;
import lyric.resource.LyricResource;

import util.MainHandler;

/**
 * Loads a song's lyrics from its LRC file: the lyric path stored on the song, else a ".lrc" file
 * beside the audio file with the same name. The file is parsed in the background and the result
 * handed to the callback on the main thread, unless the callback has moved on to another song.
 * The result's state tells what was found: 0 timed lines, 5 plain text, 4 an empty file, 3 no
 * readable file.
 */
public final class LyricLoader {

    private LyricLoader() {
    }

    public static void load(final LyricRequest song, final LyricCallback callback) {
        // Called on the caller's thread before any background work, so load must be called on the
        // main thread.
        callback.onSongChanged(song);
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final LyricText lyrics = read(song.getMusic());
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread at delivery, so when a newer song has been
                        // requested in the meantime, the older result is dropped.
                        if (callback.isCurrentSong(song)) {
                            callback.onLyricLoaded(song, lyrics);
                        }
                    }
                });
            }
        });
    }

    /**
     * The parsed lyrics. A song without a lyric file gets empty lyrics in state 3, the state the
     * parser gives a file it cannot read.
     */
    private static LyricText read(Music music) {
        // Never returns null. Callers read the state from the result.
        final File file = findFile(music);
        if (file == null) {
            LyricText none = new LyricText(null);
            none.addLines(3, null);
            return none;
        }
        LyricResource resource = new LyricResource() {
            @Override
            public BufferedReader open() throws java.io.IOException {
                return new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            }
        };
        LyricResult result = new LrcParser().parse(resource);
        LyricText text = new LyricText(resource);
        text.addLines(result.getStatus(), result.getLyrics());
        return text;
    }

    private static File findFile(Music music) {
        // The assigned path is used only when it is an existing file. Otherwise the lookup falls
        // back to the audio file's name.
        if (!TextUtils.isEmpty(music.getLyricPath())) {
            File file = new File(music.getLyricPath());
            if (file.isFile()) {
                return file;
            }
        }
        String path = music.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // Only a dot after the last '/' counts as the extension. "/x/song.mp3" gives
        // "/x/song.lrc", and "/a.b/song" gives "/a.b/song.lrc". The match on ".lrc" is
        // case-sensitive.
        File file = new File((dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".lrc");
        return file.isFile() ? file : null;
    }
}
