package source;

import android.content.Context;

import com.ezmusicplayer.demo.R;

import app.dialog.ProgressDialogHandler;
import progress.ProgressCallback;

/**
 * The progress dialog of an operation without a message of its own: a spinner saying "please
 * wait".
 */
public class DefaultDialogHandler extends ProgressCallback {

    private ProgressDialogHandler dialogHandler;

    @Override
    public void showProgress(Context context, int totalCount, int current, int max) {
        // Built once, from the first call's context; later calls reuse it whatever context they
        // pass.
        if (dialogHandler == null) {
            dialogHandler = new ProgressDialogHandler(context.getString(R.string.common_waiting));
        }
        dialogHandler.showProgress(context, totalCount, current, max);
    }
}
