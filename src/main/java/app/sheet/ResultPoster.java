/*
 * Delivers a background load result on the UI thread, paired with the data the load started with,
 * unless the view is gone by then.
 */
package app.sheet;

class ResultPoster implements Runnable {
    final BackgroundLoader loader;
    final Object result;

    ResultPoster(BackgroundLoader loader, Object result) {
        this.loader = loader;
        this.result = result;
    }

    @Override
    public void run() {
        if (loader.fragment.isViewDestroyed()) {
            return;
        }
        loader.fragment.onDataLoaded(this.loader.data, result);
    }
}
