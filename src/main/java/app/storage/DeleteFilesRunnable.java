/*
 * Carries a DeleteFinishCallback's context and items to HiddenMediaHelper.deleteFiles when run on
 * the background executor.
 */
package app.storage;

class DeleteFilesRunnable implements Runnable {
    final DeleteFinishCallback callback;

    DeleteFilesRunnable(DeleteFinishCallback deleteFinishCallback) {
        this.callback = deleteFinishCallback;
    }

    @Override
    public void run() {
        HiddenMediaHelper.deleteFiles(callback.context, callback.items);
    }
}
