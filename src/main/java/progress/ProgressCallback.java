package progress;

import android.content.Context;

/**
 * Shows the progress of a batch of file operations. It is called on the main thread: once with
 * current 0 when the batch starts, then after each item; current equals max when the batch is
 * done.
 */
public abstract class ProgressCallback {

    /**
     * Over one batch, current runs from 0 up to max, on the main thread.
     */
    public abstract void showProgress(Context context, int totalCount, int current, int max);
}
