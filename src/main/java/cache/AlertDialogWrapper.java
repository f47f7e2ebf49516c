package cache;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * The window of every code-built dialog. Showing dialogs are kept in a list (main thread only) so
 * they can be closed without holding a reference: all at once, by builder, or by activity.
 */
public class AlertDialogWrapper extends Dialog {

    private static final List<AlertDialogWrapper> SHOWING = new ArrayList<>();

    private final Activity activity;
    private final BaseDialog.BaseDialogBuilder builder;

    AlertDialogWrapper(Activity activity, BaseDialog.BaseDialogBuilder builder) {
        super(activity);
        this.activity = activity;
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!SHOWING.contains(this)) {
            SHOWING.add(this);
        }
    }

    @Override
    protected void onStop() {
        SHOWING.remove(this);
        super.onStop();
    }

    /** Closes every dialog that is showing. */
    public static void dismissAll() {
        for (AlertDialogWrapper wrapper : new ArrayList<>(SHOWING)) {
            wrapper.close();
        }
    }

    /** Closes the dialogs shown in the activity from the given builder. */
    public static void dismiss(Activity activity, BaseDialog.BaseDialogBuilder builder) {
        for (AlertDialogWrapper wrapper : new ArrayList<>(SHOWING)) {
            if (wrapper.activity == activity && wrapper.builder == builder) {
                wrapper.close();
            }
        }
    }

    /** Closes the activity's dialogs and drops them, e.g. when its views are destroyed. */
    public static void release(Activity activity) {
        for (AlertDialogWrapper wrapper : new ArrayList<>(SHOWING)) {
            if (wrapper.activity == activity) {
                wrapper.close();
            }
        }
    }

    /** Dismisses this dialog; a window already gone with its activity is only dropped from the list. */
    private void close() {
        try {
            dismiss();
        } catch (IllegalArgumentException e) {
            // The window was already removed with its activity.
            SHOWING.remove(this);
        }
    }
}
