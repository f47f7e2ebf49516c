/*
 * Builds permission prompts as a DialogProvider for one of three modes fixed at construction.
 * createDialog picks the repeat ("again") layout or the first-time guide layout. Both paths share
 * the settings from buildDialogBuilder, inflate their layout, theme it through ThemeViewApplier
 * and create the dialog. They then route the allow and cancel buttons to the caller's listeners
 * and fill the texts for the mode. A mode outside 0 to 2 leaves the layout's own texts and icon
 * untouched.
 */
package app.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;

import guide.DialogProvider;

import util.DensityUtil;

import skin.ThemeManager;

import cache.AlertDialog;
import cache.AlertDialog.AlertDialogBuilder;
import cache.AlertDialogWrapper;

public class PermissionGuideDialogFactory implements DialogProvider {
    /**
     * Fixed for the life of the factory; both dialog builders branch on it.
     */
    private final int dialogMode;

    /**
     * @param dialogMode 0 audio, 1 video, 2 record
     */
    public PermissionGuideDialogFactory(int dialogMode) {
        this.dialogMode = dialogMode;
    }

    private Dialog createAgainDialog(Activity activity, OnClickListener allow, OnClickListener cancel) {
        AlertDialogBuilder builder = buildDialogBuilder(activity);
        builder.contentView = activity.getLayoutInflater().inflate(R.layout.dialog_permission_guide_again, null);
        ThemeManager.getInstance().applyTheme(builder.contentView, new ThemeViewApplier());
        // The dialog is created before the buttons are wired because their lambdas pass this same
        // instance to the caller's listeners.
        AlertDialogWrapper dialog = AlertDialog.create(activity, builder);
        View allowButton = builder.contentView.findViewById(R.id.permission_allow);
        // -2 and -1 are the values of DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE, so
        // callers can tell the buttons apart by the usual codes.
        builder.contentView.findViewById(R.id.permission_cancel).setOnClickListener(view -> cancel.onClick(dialog, -2));
        allowButton.setOnClickListener(view -> allow.onClick(dialog, -1));
        TextView titleView = builder.contentView.findViewById(R.id.allow_title);
        TextView messageView = builder.contentView.findViewById(R.id.dialog_msg);
        TextView tip1View = builder.contentView.findViewById(R.id.dialog_tip_01);
        TextView tip2View = builder.contentView.findViewById(R.id.dialog_tip_02);
        TextView tip3View = builder.contentView.findViewById(R.id.dialog_tip_03);
        if (dialogMode == 2) {
            titleView.setText(R.string.permission_record_system_tip_again);
            messageView.setText(R.string.permission_record_ask_again);
            tip1View.setText(R.string.permission_record_again_tip_01);
            tip2View.setText(R.string.permission_record_again_tip_02);
            tip3View.setText(R.string.permission_record_again_tip_03);
        } else if (dialogMode == 1) {
            titleView.setText(R.string.permission_video_system_tip_again);
            messageView.setText(R.string.permission_storage_video_ask_again);
            tip1View.setText(R.string.permission_audio_again_tip_01);
            tip2View.setText(R.string.permission_audio_again_tip_02);
            tip3View.setText(R.string.permission_audio_again_tip_03);
        } else if (dialogMode == 0) {
            titleView.setText(R.string.permission_audio_system_tip_again);
            messageView.setText(R.string.permission_storage_audio_ask_again);
            tip1View.setText(R.string.permission_audio_again_tip_01);
            tip2View.setText(R.string.permission_audio_again_tip_02);
            tip3View.setText(R.string.permission_audio_again_tip_03);
        }
        return dialog;
    }

    private Dialog createGuideDialog(Activity activity, OnClickListener allow, OnClickListener cancel) {
        AlertDialogBuilder builder = buildDialogBuilder(activity);
        builder.contentView = activity.getLayoutInflater().inflate(R.layout.dialog_permission_guide, null);
        ThemeManager.getInstance().applyTheme(builder.contentView, new ThemeViewApplier());
        AlertDialogWrapper dialog = AlertDialog.create(activity, builder);
        // Same wiring as the repeat dialog: allow reports -1 and cancel reports -2 with the
        // created dialog.
        builder.contentView.findViewById(R.id.permission_allow).setOnClickListener(view -> allow.onClick(dialog, -1));
        builder.contentView.findViewById(R.id.permission_cancel).setOnClickListener(view -> cancel.onClick(dialog, -2));
        TextView titleView = builder.contentView.findViewById(R.id.allow_title);
        TextView messageView = builder.contentView.findViewById(R.id.dialog_msg);
        ImageView iconView = builder.contentView.findViewById(R.id.allow_icon);
        if (dialogMode == 2) {
            // The first-time title is styled by buildHighlightedTitle; the repeat dialog's title
            // is plain text.
            titleView.setText(buildHighlightedTitle(activity, R.string.permission_record_system_tip));
            messageView.setText(R.string.permission_record_ask);
            iconView.setImageResource(R.drawable.vector_permission_record_audio);
        } else if (dialogMode == 1) {
            titleView.setText(buildHighlightedTitle(activity, R.string.permission_video_system_tip));
            messageView.setText(R.string.permission_storage_video_ask);
            iconView.setImageResource(R.drawable.vector_permission_video);
        } else if (dialogMode == 0) {
            titleView.setText(buildHighlightedTitle(activity, R.string.permission_audio_system_tip));
            messageView.setText(R.string.permission_storage_audio_ask);
            iconView.setImageResource(R.drawable.vector_permission_audio);
        }
        return dialog;
    }

    private AlertDialogBuilder buildDialogBuilder(Activity activity) {
        // Called with the application context before any theme colour below is read.
        ThemeManager.getInstance().getCurrentTheme().shouldRefresh(activity.getApplicationContext());
        AlertDialogBuilder builder = AlertDialogBuilder.newBuilder(activity, true);
        int radius = DensityUtil.dp2px(activity, 16.0f);
        builder.dimAmount = 0.5f;
        // Neither cancelable nor cancelled by an outside touch, so closing the dialog is left to
        // the allow and cancel listeners.
        builder.cancelable = false;
        builder.canceledOnTouchOutside = false;
        builder.animationStyle = 0;
        // The background takes the theme's contrast colour, and lightStyle below follows the light
        // or dark theme.
        builder.backgroundColor = ThemeManager.getInstance().getCurrentTheme().getContrastColor();
        float aFloat = (float) radius;
        // only the top corners are rounded
        builder.cornerRadii = new float[]{aFloat, aFloat, 0.0f, 0.0f};
        // No margins and no elevation.
        builder.marginLeft = 0;
        builder.marginRight = 0;
        builder.marginTop = 0;
        builder.marginBottom = 0;
        builder.elevation = 0;
        builder.lightStyle = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        return builder;
    }

    private CharSequence buildHighlightedTitle(Activity activity, int resId) {
        String appName = activity.getString(R.string.music_player);
        // The app name is passed as the format argument, so the title resource is expected to take
        // one placeholder for it.
        String title = activity.getString(resId, appName);
        int start = title.indexOf(appName);
        // If the name is not found, for example when a translation drops the placeholder, the
        // plain string is returned without styling.
        if (start < 0) {
            return title;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
        int end = start + appName.length();
        // The span runs from the start of the name to just past its end. For example, a name found
        // at 4 with length 12 spans 4 to 16.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both spans cover the same range as black bold text. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge unstyled.
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    @Override
    public Dialog createDialog(Activity activity, boolean again, OnClickListener allow, OnClickListener cancel) {
        // again selects the repeat layout with three tips; otherwise the first-time layout with an
        // icon is built.
        if (again) {
            return createAgainDialog(activity, allow, cancel);
        }
        return createGuideDialog(activity, allow, cancel);
    }
}
