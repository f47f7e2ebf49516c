package guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;

import cache.AlertDialog;
import cache.AlertDialogWrapper;
import cache.BaseDialog;

/**
 * Template of a permission guide dialog: a bottom panel with a title, a message, four numbered
 * tips and an open and a cancel button. Subclasses fill and style each part in the bind hooks and
 * may change the window in configureBuilder; open reports allow (-1), cancel reports cancel (-2).
 */
public abstract class BaseDialogContent implements DialogProvider {

    protected abstract void bindTitle(TextView title);

    protected abstract void bindMessage(TextView message);

    protected abstract void bindTips(TextView tip1, TextView tip2, TextView tip3, TextView tip4);

    protected abstract void bindOpenButton(TextView btnOpen);

    protected abstract void bindCancelButton(TextView btnCancel);

    /**
     * Window of the guide: a full-width panel at the bottom, dimmed behind, closed only by its
     * buttons.
     */
    protected void configureBuilder(Activity activity, BaseDialog.BaseDialogBuilder builder) {
        // 16dp in pixels; a density of 2.0 gives 32px.
        float radius = activity.getResources().getDisplayMetrics().density * 16f;
        builder.cornerRadii = new float[]{radius, radius, 0f, 0f};
        builder.marginLeft = 0;
        builder.marginRight = 0;
        builder.marginTop = 0;
        builder.marginBottom = 0;
        builder.elevation = 0;
        builder.dimAmount = 0.5f;
        // Back and outside taps do nothing, so the dialog ends only through allow or cancel.
        builder.cancelable = false;
        builder.canceledOnTouchOutside = false;
    }

    /**
     * The same guide is shown for a first request and a repeated one, so again is not used here.
     */
    @Override
    public Dialog createDialog(Activity activity, boolean again, final DialogInterface.OnClickListener allow, final DialogInterface.OnClickListener cancel) {
        AlertDialog.AlertDialogBuilder builder = AlertDialog.AlertDialogBuilder.newBuilder(activity, true);
        // Runs before contentView is set, so a contentView set by a subclass here is replaced
        // below.
        configureBuilder(activity, builder);
        // With no parent, the root's layout params from the XML are not applied.
        View content = activity.getLayoutInflater().inflate(R.layout.dialog_guide_content, null);
        builder.contentView = content;
        bindTitle((TextView) content.findViewById(R.id.guide_title));
        bindMessage((TextView) content.findViewById(R.id.guide_message));
        bindTips((TextView) content.findViewById(R.id.guide_tip_1), (TextView) content.findViewById(R.id.guide_tip_2),
                (TextView) content.findViewById(R.id.guide_tip_3), (TextView) content.findViewById(R.id.guide_tip_4));
        TextView btnOpen = content.findViewById(R.id.guide_open);
        TextView btnCancel = content.findViewById(R.id.guide_cancel);
        bindOpenButton(btnOpen);
        bindCancelButton(btnCancel);
        // Created before the click handlers so they pass this same dialog, the one returned, to
        // the listeners.
        final AlertDialogWrapper dialog = AlertDialog.create(activity, builder);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing here dismisses the dialog; allow receives it and must close it.
                allow.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likewise cancel must close the dialog itself.
                cancel.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        return dialog;
    }
}
