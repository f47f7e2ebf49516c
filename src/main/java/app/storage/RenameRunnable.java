/*
 * Runs after a successful subtitle rename. It shows a toast, points the shared VideoSubtitleFile
 * at the new name and path, and posts a LyricFileInfo carrying the old and new paths on the
 * main-thread bus.
 */
package app.storage;

import android.content.Context;

import com.ezmusicplayer.demo.R;

import app.dialog.LyricFileDialog;
import app.event.MainThreadBus;

import util.FileUtils;
import util.ToastUtil;

class RenameRunnable implements Runnable {
    final Context context;
    final SubtitleRenameListener listener;

    RenameRunnable(SubtitleRenameListener subtitleRenameListener, Context context) {
        this.listener = subtitleRenameListener;
        this.context = context;
    }

    @Override
    public void run() {
        // Read before the file object is updated, so the event can still carry the path from
        // before the rename.
        String oldPath = listener.subtitleFile.getFilePath();
        ToastUtil.show(context, R.string.video_equize_edit_rename_success);
        // Takes the file name from newTitle, which therefore has to be a full path.
        listener.subtitleFile.setFileName(FileUtils.getFileName(listener.newTitle));
        listener.subtitleFile.setFilePath(listener.newTitle);
        MainThreadBus.getInstance().post(new LyricFileDialog.LyricFileInfo(oldPath, listener.subtitleFile.getFilePath()));
    }
}
