/*
 * Adapts ProgressCallback to a spinner-style ProgressDialog with a fixed message. The first
 * showProgress call creates and shows the dialog. Later calls either set its progress or dismiss
 * it once current reaches delay.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import progress.ProgressCallback;

import util.Logger;

public class ProgressDialogHandler extends ProgressCallback {

    private String message;

    public ProgressDialogHandler(String message) {
        this.message = message;
    }

    private String getMessage() {
        return message;
    }


    ProgressDialog progressDialog;

    @Override
    public void showProgress(Context context, int totalCount, int current, int delay) {
        try {
            // The first call only builds the dialog and ignores current. delay becomes the
            // maximum.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMax(delay);
                progressDialog.setMessage(getMessage());
                progressDialog.show();
            } else {
                // delay is both the maximum and the end marker. For example, with delay 10, a call
                // with current 10 closes the dialog. The field stays non-null after dismiss, so
                // later calls keep coming here.
                if (current == delay) {
                    progressDialog.dismiss();
                } else {

                    progressDialog.setProgress(current);
                }
            }
        } catch (Exception e) {

            // Failures are swallowed and printed only when Logger.enabled is set.
            if (Logger.enabled) e.printStackTrace();
        }

    }
}
