/*
 * Finishes a video delete task started by HiddenMediaHelper.deleteMedia. When at least one item
 * succeeded, it shows a toast and queues a DeleteFilesRunnable on the background executor to
 * update the database and play queue. It then closes a player screen, or hands the item list to a
 * duplicate-filter screen, depending on the context's type.
 */
package app.storage;

import android.content.Context;

import com.ezmusicplayer.demo.R;
import com.prisario.video.activity.VideoActivityFilterDuplicate;
import com.prisario.video.activity.VideoPlayActivity;

import executor.BackgroundExecutor;

import util.ToastUtil;

import operation.OperationTask;

import java.util.List;

class DeleteFinishCallback extends OperationTask.FinishCallback {

    DeleteFinishCallback(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    final Context context;
    final List items;

    @Override
    public void onFinished(List finishLs, int successCount) {
        if (successCount > 0) {
            ToastUtil.show(context, R.string.video_delete_succeed);
            BackgroundExecutor.getExecutor().execute(new DeleteFilesRunnable(this));
        }
        // Runs whatever the success count is, so a player screen closes even when nothing was
        // deleted.
        if (context instanceof VideoPlayActivity) {
            ((VideoPlayActivity) context).finish();
        }  else if (context instanceof VideoActivityFilterDuplicate) {
            ((VideoActivityFilterDuplicate) context).updateList(items);
        }
    }
}
