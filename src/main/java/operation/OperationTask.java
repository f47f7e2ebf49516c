package operation;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import listener.OperationListener;
import progress.ProgressCallback;
import util.Logger;
import util.MainHandler;

/**
 * A batch of {@link OperationItem}s run one after another on a background thread (see
 * manager.OperationManager). The progress handler, the item listener and the finish callback are
 * called on the main thread, in the order the items run.
 */
public class OperationTask implements Runnable {

    /**
     * Told on the main thread when every item has run, with the items that succeeded.
     */
    public abstract static class FinishCallback {

        public abstract void onFinished(List finishedLs, int successCount);
    }

    private final Context context;
    private final List items;
    private ProgressCallback progressHandler;
    private OperationListener itemListener;
    private FinishCallback finishCallback;

    public OperationTask(Context context, List items) {
        this.context = context;
        // The list is copied, so later changes to the caller's list do not touch the run. Null
        // gives an empty batch.
        this.items = items == null ? new ArrayList() : new ArrayList(items);
    }

    public OperationTask setProgressHandler(ProgressCallback progressHandler) {
        this.progressHandler = progressHandler;
        return this;
    }

    public OperationTask setItemListener(OperationListener itemListener) {
        this.itemListener = itemListener;
        return this;
    }

    public OperationTask setFinishCallback(FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
        return this;
    }

    /**
     * Runs the items on the calling thread, which must not be the main thread.
     */
    @Override
    public void run() {
        final int total = items.size();
        // Posted before any item, so the progress dialog opens at 0 of total.
        postProgress(0, total);
        final List finished = new ArrayList();
        for (int i = 0; i < total; i++) {
            final OperationItem item = (OperationItem) items.get(i);
            // Start, result and progress posts queue in order on the main thread, so the listener
            // sees each item start then finish, item by item. The work does not wait for them.
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (itemListener != null) {
                        itemListener.onItemStart(context, item);
                    }
                }
            });
            boolean success;
            try {
                success = item.execute(context);
            } catch (Exception e) {
                Logger.error("OperationTask", e);
                success = false;
            }
            if (success) {
                finished.add(item);
            }
            final boolean result = success;
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (itemListener != null) {
                        itemListener.onItemResult(context, item, result);
                    }
                }
            });
            postProgress(i + 1, total);
        }
        if (total == 0) {
            // The first call only opened the dialog; this one closes it.
            postProgress(0, 0);
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (finishCallback != null) {
                    // finished is complete here: this is posted after the last add.
                    finishCallback.onFinished(finished, finished.size());
                }
            }
        });
    }

    private void postProgress(final int current, final int total) {
        // Without a handler, progress is skipped and the items still run.
        if (progressHandler == null) {
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                progressHandler.showProgress(context, total, current, total);
            }
        });
    }
}
