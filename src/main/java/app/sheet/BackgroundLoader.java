/*
 * Runs a fragment's loadData on the background executor and posts the result to the UI thread,
 * skipping the work when the view is already gone.
 */
package app.sheet;

import android.app.Activity;

class BackgroundLoader implements Runnable {
    final BaseFragment fragment;
    final Object data;

    BackgroundLoader(BaseFragment fragment, Object data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void run() {
        if (!fragment.isViewDestroyed()) {
            Object result = fragment.loadData(data);
            // Checked again because the view may be destroyed while loadData runs.
            if (!fragment.isViewDestroyed()) {
                Activity activity = fragment.activity;
                if (activity != null) {
                    activity.runOnUiThread(new ResultPoster(this, result));
                }
            }
        }
    }
}
