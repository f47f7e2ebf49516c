/*
 * A bottom sheet that lets the user edit lyric text before it is saved. newInstance parks the text
 * in DialogDataStore, createContentView moves it into an EditText inside a height-capped scroll
 * view, and OK passes the edited text to the host's saveLyric, which requires the host to be an
 * ActivityLrcNetSearch. applyTheme styles the views tagged dialogEditText,
 * dialogEditTextBackground, dialogButtonCancel and dialogButtonImport and defers every other tag
 * to the base class.
 */
package app.dialog3;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.view.LyricScrollView;

import app.dialog2.ThemedDialogSheet;
import skin.Theme;
import util.DensityUtil;
import util.DialogDataStore;
import util.DrawableUtils;
import util.EditTextLimiter;
import util.ScreenUtil;
import util.ToastUtil;
import util.ViewUtils;

import java.util.Arrays;

public class LrcNetSaveDialog extends ThemedDialogSheet implements View.OnClickListener {

    private String lyricContent;
    private EditText editInput;

    public static LrcNetSaveDialog newInstance(String str) {
        LrcNetSaveDialog lrcNetSaveDialog = new LrcNetSaveDialog();
        Bundle bundle = new Bundle();
        // The text goes to the shared DialogDataStore, not the Bundle; the empty Bundle is still
        // attached so the getArguments check in createContentView passes.
        DialogDataStore.put("DialogLyricNetSave_lyricContent", str);
        lrcNetSaveDialog.setArguments(bundle);
        return lrcNetSaveDialog;
    }

    @Override
    protected int getSoftInputMode() {
        return 16;
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        if ("dialogEditText".equals(obj)) {
            TextView textView = (EditText) view;
            textView.setTextColor(theme.getTextColor());
            textView.setHintTextColor(theme.getHintColor());
            textView.setHintTextColor(theme.isLightTheme() ? 0x4D000000 : 0x4DFFFFFF);
            ViewUtils.setBackground(view, new ColorDrawable(0));
            return true;
        } else if ("dialogEditTextBackground".equals(obj)) {
            // Only a stroke and a corner radius are set: a 1.5dp outline with 8dp rounded corners,
            // its colour chosen by light or dark theme.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(DensityUtil.dp2px(view.getContext(), 1.5f),
                    theme.isLightTheme() ? 0x1A000000 : 0x26FFFFFF);
            gradientDrawable.setCornerRadius(DensityUtil.dp2px(view.getContext(), 8.0f));
            ViewUtils.setBackground(view, gradientDrawable);
            return true;
        } else if ("dialogButtonCancel".equals(obj)) {
            int color1 = theme.isLightTheme() ? 0x1A000000 : 0x1AFFFFFF;
            int color2 = theme.isLightTheme() ? 0x0D000000 : 0x33FFFFFF;
            int dpToPx = DensityUtil.dp2px(view.getContext(),
                    DensityUtil.dp2px(activity, 48.0f));
            int color3 = theme.isLightTheme() ? 0x8A000000 : -1;
            ViewUtils.setBackground(view,
                    DrawableUtils.createRoundSelector(color2, color1, dpToPx));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color3);
            }
            return true;
        } else if (!"dialogButtonImport".equals(obj)) {
            return super.applyTheme(theme, obj, view);
        } else {
            // The import button's selector pairs the theme colour with a fixed translucent white,
            // rounded by 48dp.
            int dpToPx = DensityUtil.dp2px(view.getContext(), 48.0f);
            ViewUtils.setBackground(view,
                    DrawableUtils.createRoundSelector(theme.getThemeColor(), 0x1AFFFFFF,
                            dpToPx));
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.dialog_button_cancel != id) {
            if (R.id.dialog_button_ok == id) {
                // EditTextLimiter.getText supplies the text checked here; an empty result shows a
                // toast and keeps the dialog open so the user can correct it.
                String a = EditTextLimiter.getText(editInput, true);
                if (TextUtils.isEmpty(a)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error, 0);
                    return;
                }
                // Dismissed before saveLyric runs; the cast fails if the host is any other
                // activity.
                dismiss();
                ((ActivityLrcNetSearch) activity).saveLyric(a);
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus returns to the input every time the dialog resumes, not only on first show.
        editInput.requestFocus();
    }

    @Override
    protected float[] getCornerRadii() {
        // The eight radius values start at 0; only the first four get 16dp and the remaining four
        // stay 0.
        float[] fArr = new float[8];
        Arrays.fill(fArr, 0, 4, DensityUtil.dp2px(activity, 16.0f));
        return fArr;
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                                     Bundle bundle) {
        // The text is read only when arguments exist, which newInstance ensures; a dialog built
        // another way leaves lyricContent null.
        if (getArguments() != null) {
            lyricContent = (String) DialogDataStore.get("DialogLyricNetSave_lyricContent", true);
        }
        View inflate = layoutInflater.inflate(R.layout.dialog_lrc_net_save, null);
        inflate.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        inflate.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        LyricScrollView lyricScrollView = inflate.findViewById(R.id.lrc_edit_scroll_view);
        // The scroll area is capped at 52% of screen height, truncated to an int: a 2000px screen
        // gives 1040px.
        lyricScrollView
                .setMaxHeight((int) (ScreenUtil.getScreenHeight(activity) * 0.52f));
        // Parent interception is disallowed from finger down until up or cancel, so a drag that
        // starts inside the lyrics stays with the scroll view.
        lyricScrollView.setOnDispatchTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                setDisallowIntercept(true);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                setDisallowIntercept(false);
            }
        });
        editInput = inflate.findViewById(R.id.lrc_edit_input);
        editInput.setText(lyricContent);
        return inflate;
    }
}
