/*
 * Shows a two-button confirmation dialog whose text and behaviour come from a MusicAction
 * presenter chosen by the integer mode. The caller passes the mode in the arguments and can pass a
 * MusicSelection through DialogDataStore. onCreateView reads both, builds the presenter and lets
 * it fill in the title, message, OK text and optional check row through the public setters. OK
 * goes to the presenter's onConfirm, cancel just dismisses, and the presenter's onDismiss runs
 * when the view is torn down.
 */
package app.dialog3;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;

import app.dialog2.BaseActivityDialog;
import app.musicaction.MusicAction;
import app.musicaction.MusicSelection;
import skin.Theme;
import util.ColorUtils;
import util.DialogDataStore;

public class CommonDialog extends BaseActivityDialog implements View.OnClickListener {

    /**
     * Creates a dialog with only a mode, but onCreateView still reads the shared store key, so
     * whatever selection is stored there at that time gets bound.
     */
    public static CommonDialog newInstance(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    // The binding data is handed over through DialogDataStore rather than the arguments bundle
    public static CommonDialog newInstanceWithData(int mode, MusicSelection musicSelection) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        // A null selection leaves the store untouched instead of clearing the key.
        if (musicSelection != null) {
            DialogDataStore.put("BaseDialogBinding_DATA", musicSelection);
        }
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * These views are assigned in onCreateView, and the public setters dereference them, so the
     * setters need onCreateView to have run first.
     */
    private TextView titleText;
    private TextView messageText;
    private View extraLayout;
    private View rootView;
    private AppCompatImageView selectImage;
    private TextView okButton;
    private int mode;
    private MusicAction presenter;
    private MusicSelection bindingData;

    @Override
    public boolean isLightTheme() {
        return activity.isFullScreen();
    }

    @Override
    public boolean applyTheme(Theme theme, Object data, View view) {
        // The view with the dialog_message id uses the dialog text colour in modes 1 and 3 and the
        // secondary colour in every other mode. Other text views get the secondary colour, and
        // image views are tinted with it. Tags not handled here fall through to the parent.
        if ("dialogMessage".equals(data)) {
            if (view instanceof TextView) {
                int color;
                if (view.getId() == R.id.dialog_message) {
                    if (mode == 1 || mode == 3) {
                        color = theme.getDialogTextColor();
                    } else {
                        color = theme.getSecondaryTextColor();
                    }
                } else {
                    color = theme.getSecondaryTextColor();
                }
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSecondaryTextColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(data)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(theme.getSecondaryTextColor(), theme.getThemeColor()));
            }
            return true;
        }
        return super.applyTheme(theme, data, view);
    }

    @Override
    public void onClick(View view) {
        // OK does not dismiss by itself; it only calls the presenter's onConfirm with this dialog.
        if (view.getId() == R.id.dialog_button_ok) {
            presenter.onConfirm(this);
        } else if (view.getId() == R.id.dialog_button_cancel) {
            dismiss();
        } else if (view.getId() == R.id.dialog_commen_extra_layout) {
            // The check row is a toggle: each tap flips the selected state of the select image,
            // which callers can read through getSelectImage.
            selectImage.setSelected(!selectImage.isSelected());
        }
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.dialog_common, null);
        titleText = rootView.findViewById(R.id.dialog_title);
        messageText = rootView.findViewById(R.id.dialog_message);
        extraLayout = rootView.findViewById(R.id.dialog_commen_extra_layout);
        selectImage = rootView.findViewById(R.id.dialog_commen_delete_select);
        // The check row starts hidden; a presenter can show it with setExtraVisible.
        extraLayout.setVisibility(View.GONE);
        extraLayout.setOnClickListener(this);
        okButton = rootView.findViewById(R.id.dialog_button_ok);
        okButton.setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getInt("mode");
            // Mode defaults to 0 when the argument is absent. The selection is taken from
            // DialogDataStore under the key that newInstanceWithData writes.
            bindingData = (MusicSelection) DialogDataStore.get("BaseDialogBinding_DATA", true);
            presenter = MusicAction.createAction(mode, bindingData);
        }
        // Without a presenter, whether the arguments are missing or createAction returns null, the
        // dialog dismisses itself but still returns the inflated view.
        if (presenter != null) {
            presenter.bindDialog(this);
        } else {
            dismiss();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // This runs before super, so the presenter is notified while the dialog's views still
        // exist.
        if (presenter != null) {
            presenter.onDismiss(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the selection back under the key that onCreateView reads, so a dialog rebuilt after
        // a state save gets its data again.
        if (bindingData != null) {
            DialogDataStore.put("BaseDialogBinding_DATA", bindingData);
        }
    }

    public Activity getHostActivity() {
        return activity;
    }

    public AppCompatImageView getSelectImage() {
        return selectImage;
    }

    public void setMessageRes(int resId) {
        setMessage(activity.getString(resId));
    }

    public void setMessage(CharSequence text) {
        messageText.setText(text);
    }

    public void setOkTextRes(int resId) {
        setOkText(activity.getString(resId));
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    public void setExtraVisible(boolean visible) {
        extraLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleRes(int resId) {
        setTitle(activity.getString(resId));
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
