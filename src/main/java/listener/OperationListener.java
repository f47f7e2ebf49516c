package listener;

import android.content.Context;

import operation.OperationItem;

/**
 * Told on the main thread when each item of an operation task starts and how it ended.
 */
public interface OperationListener {

    void onItemStart(Context context, OperationItem item);

    void onItemResult(Context context, OperationItem item, boolean success);
}
