/*
 * Shows where a saved cut was written and lets the user share or delete it. newInstance stores the
 * path in the arguments, and onCreateView reads it back and shows it after a localized prefix.
 * Each button click closes the dialog, then forwards to the ShareListener given through
 * setListener. The dialog is made non-cancelable in onStart, so back presses and outside touches
 * do not close it.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;

import com.prisario.base.activity.BaseDialogFragment;

import skin.Theme;
import skin.ThemeManager;

public class CutShareDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Output file path. It is read from the arguments in onCreateView, displayed, and handed to
     * onShare.
     */
    private String path;

    private ShareListener listener;

    public static CutShareDialog newInstance(String path) {
        CutShareDialog dialog = new CutShareDialog();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        // Views tagged "dialogView" are tinted with the theme colors first. The base class then
        // applies its own theming, and its result is what gets returned.
        if ("dialogView".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getTextColor());
            } else if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setTextColor(theme.getTextColor());
                editText.setHighlightColor(theme.getThemeColor());
                editText.setHintTextColor(theme.getThemeColor());
            }
        }
        return super.applyTheme(theme, obj, view);
    }

    @Override
    public void onClick(View v) {
        // Any click closes the dialog, even when no listener is set. A listener is only notified
        // for the two known button ids.
        dismiss();
        switch (v.getId()) {
            case R.id.delete_confirm:
                if (listener != null) listener.onDelete();
                break;
            case R.id.delete_share:
                if (listener != null) listener.onShare(path);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are set only by newInstance, so the dialog must be created through it.
        path = getArguments().getString("path");
        View root = inflater.inflate(R.layout.video_dialog_cut_share, container, false);
        root.findViewById(R.id.delete_share).setOnClickListener(this);
        root.findViewById(R.id.delete_confirm).setOnClickListener(this);
        ((TextView) root.findViewById(R.id.video_name)).setText(context.getResources().getString(R.string.video_save_to) + path);
        ThemeManager.getInstance().applyTheme(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is available here because the dialog already exists by onStart. After this,
        // the user leaves through the two buttons.
        getDialog().setCancelable(false);
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public interface ShareListener {
        void onShare(String path);

        void onDelete();
    }
}
