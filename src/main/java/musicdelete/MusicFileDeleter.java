/*
 * Wraps each song of an untyped list in a DeleteItem holding its file path and a MusicDeleteData,
 * then hands the batch, callback and listener to FileDeleter with the application context.
 */
package musicdelete;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import deletecallback.DeleteResultCallback;
import filedelete.DeleteItem;
import filedelete.FileDeleter;
import util.AppHolder;

/**
 * Deletes the files of songs through FileDeleter; each item carries a MusicDeleteData with its
 * song.
 */
public final class MusicFileDeleter {

    private MusicFileDeleter() {
    }

    public static void deleteFiles(List musics, DeleteResultCallback callback, FileDeleter.OnDeleteCompleteListener listener) {
        List<DeleteItem> items = new ArrayList<>();
        for (Object object : musics) {
            // Every element must be a Music; any other object throws ClassCastException here,
            // before FileDeleter sees the batch.
            Music music = (Music) object;
            items.add(new DeleteItem(music.getPath(), new MusicDeleteData(music)));
        }
        FileDeleter.delete(AppHolder.getInstance().getContext(), items, callback, listener);
    }
}
