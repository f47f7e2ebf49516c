package app.music;

import android.app.Activity;
import android.content.DialogInterface;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BMusicActivity;

import app.advert.RateHelper;
import cache.AlertDialog;

/**
 * The drawer's confirmation dialogs: rating the app in the store, leaving the app, and running a
 * task that needs the storage permission.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * Asks the user to rate the app; confirming opens the in-app review, which is requested while
     * the dialog shows.
     */
    public static void showRateDialog(final Activity activity) {
        final RateHelper rateHelper = new RateHelper();
        // Requested before the dialog shows so the review info can be ready by the time the user
        // confirms.
        rateHelper.preloadReviewInfo(activity);
        AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.rate_us);
        builder.message = activity.getString(R.string.rate_us_message);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.ok);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closed before launching the review, which then starts with no dialog on screen.
                dialog.dismiss();
                rateHelper.launchReview(activity, true);
            }
        };
        AlertDialog.show(activity, builder);
    }

    /**
     * Asks whether to leave the app; onExit runs when the user confirms.
     */
    public static void showExitDialog(Activity activity, final Runnable onExit) {
        AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.exit);
        builder.message = activity.getString(R.string.exit_message);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.exit);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onExit.run();
            }
        };
        AlertDialog.show(activity, builder);
    }

    /**
     * Runs task when the screen holds the storage permission the library needs. Without it the
     * task does not run; when request is true the permission is asked for instead.
     */
    public static void checkAndRun(Activity activity, boolean request, Runnable task) {
        // A finishing screen neither runs the task nor asks for the permission.
        if (activity.isFinishing()) {
            return;
        }
        // Screens that are not a BMusicActivity run the task with no permission check.
        if (activity instanceof BMusicActivity && !((BMusicActivity) activity).hasPermissions()) {
            if (request) {
                ((BMusicActivity) activity).requestPermissions();
            }
            // The task is not kept; the caller must start it again once the permission is granted.
            return;
        }
        task.run();
    }
}
