/*
 * Per-item listener for HiddenMediaHelper.renameSubtitle. After a successful rename, it asks
 * SubtitleFileUtils to apply the change and passes a RenameRunnable that updates the file object.
 * A failed rename gets no message here.
 */
package app.storage;

import android.content.Context;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.lyric.entity.VideoSubtitleFile;

import subtitle.SubtitleFileUtils;
import util.ToastUtil;

import operation.OperationItem;

import listener.OperationListener;

class SubtitleRenameListener implements OperationListener {

    SubtitleRenameListener(VideoSubtitleFile subtitleFile, String newTitle) {
        this.subtitleFile = subtitleFile;
        this.newTitle = newTitle;
    }

    /**
     * Package-visible so RenameRunnable can read them.
     */
    final VideoSubtitleFile subtitleFile;
    final String newTitle;

    @Override
    public void onItemStart(Context context, OperationItem item) {
    }

    @Override
    public void onItemResult(Context context, OperationItem item, boolean successful) {
        if (successful) {
            SubtitleFileUtils.applySubtitleChange(subtitleFile.getFilePath(), newTitle, new RenameRunnable(this, context));
            // Shown as soon as the change is requested; RenameRunnable shows its own rename toast
            // when it runs.
            ToastUtil.show(context, R.string.rename_success);
        }
    }

}
