/*
 * A one-button notice whose OK dismisses the dialog and then finishes the host activity, so the
 * user leaves the screen that opened it; the window behind is dimmed at 0.7.
 */
package app.dialog3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ezmusicplayer.demo.R;

import app.dialog2.BaseActivityDialog;

public class FeedbackCompletedDialog extends BaseActivityDialog {

    public static FeedbackCompletedDialog newInstance() {
        return new FeedbackCompletedDialog();
    }

    @Override
    protected float getDimAmount() {
        return 0.7f;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_feedback_completed, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(button -> {
            dismiss();
            // finish() is called on the host activity after dismiss, ending the screen beneath
            // rather than only the dialog.
            activity.finish();
        });
        return view;
    }
}
