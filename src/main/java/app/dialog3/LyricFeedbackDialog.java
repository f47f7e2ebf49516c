/*
 * Shows two lyric feedback options in a sheet, and tapping either one closes the sheet and shows a
 * success toast. Themed item views get the text colour plus a rounded selector whose fill depends
 * on whether the theme is light.
 */
package app.dialog3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;

import app.dialog2.ThemedDialogSheet;
import skin.Theme;
import util.DensityUtil;
import util.DrawableUtils;
import util.ToastUtil;
import util.ViewUtils;

public class LyricFeedbackDialog extends ThemedDialogSheet implements View.OnClickListener {

    public static LyricFeedbackDialog newInstance() {
        return new LyricFeedbackDialog();
    }

    @Override
    public boolean applyTheme(Theme theme, Object data, View view) {
        if ("dialogItem".equals(data)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                int radius = DensityUtil.dp2px(view.getContext(), 2);
                // The corner radius is 2 dp converted to pixels for the view's density.
                ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(theme.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF, theme.getDialogPressedColor(), radius));
            }
            return true;
        } else {
            return super.applyTheme(theme, data, view);
        }
    }

    @Override
    public void onClick(View view) {
        // Both options share this handler, so the choice itself is not recorded here.
        dismiss();
        ToastUtil.show(view.getContext(), R.string.lyric_feedback_succeed);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_feedback, null);
        view.findViewById(R.id.lyric_feedback_1).setOnClickListener(this);
        view.findViewById(R.id.lyric_feedback_2).setOnClickListener(this);
        return view;
    }
}
