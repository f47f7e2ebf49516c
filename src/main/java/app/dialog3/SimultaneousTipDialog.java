/*
 * A tip dialog whose message depends on the platform level: from Android S on it lists two
 * numbered points, on earlier versions only the second one. Its header image is resized through
 * SquareHelper with a ratio chosen by orientation, and OK simply dismisses it.
 */
package app.dialog3;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.view.square.SquareImageView;
import com.prisario.music.view.square.SquareHelper;

import app.dialog2.BaseActivityDialog;
import skin.Theme;
import ui.CornerUtils;
import util.DensityUtil;
import util.DrawableUtils;
import util.SdkVersion;
import util.ViewUtils;

public class SimultaneousTipDialog extends BaseActivityDialog implements View.OnClickListener {
    private SquareImageView squareImage;

    @Override
    protected void onOrientationChanged(boolean landscape) {
        if (squareImage != null) {
            squareImage.setSquare(SquareHelper.create(0, landscape ? 0.24f : 0.3f));
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        if ("dialogButtonOK".equals(obj)) {
            // The OK button's selector gets a 1000dp corner radius, with the theme colour and a
            // fixed colour as its two states.
            int dpToPx = DensityUtil.dp2px(view.getContext(), 1000.0f);
            ViewUtils.setBackground(view,
                    DrawableUtils.createRoundSelector(theme.getThemeColor(), 452984831, dpToPx));
            return true;
        } else if (!"dialogImage".equals(obj)) {
            return super.applyTheme(theme, obj, view);
        } else {
            int dpToPx = DensityUtil.dp2px(view.getContext(), 12.0f);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(theme.getThemeColor());
            float f = (float) dpToPx;
            // Radii come in corner pairs starting top-left, so only the top-left and top-right
            // corners are rounded by 12dp and the bottom edge stays square.
            gradientDrawable.setCornerRadii(
                    new float[]{f, f, f, f, 0.0f, 0.0f, 0.0f, 0.0f});
            ViewUtils.setBackground(view, gradientDrawable);
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_simultaneous_tip, null);
        CornerUtils.setCornerRadius(view, DensityUtil.dp2px(activity, 12.0f));
        squareImage = view.findViewById(R.id.dialog_title);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        String msg;
        // The two-point form joins both strings with numbered prefixes and a newline between them.
        if (SdkVersion.isAtLeastS()) {
            msg = "1、" + activity.getString(R.string.simultaneous_play_dialog_msg_1) + "\n2、" + activity.getString(R.string.simultaneous_play_dialog_msg_2);
        } else {
            msg = activity.getString(R.string.simultaneous_play_dialog_msg_2);
        }
        ((TextView) view.findViewById(R.id.dialog_message)).setText(msg);
        // Applies the ratio once at creation using the base class's landscape flag, after
        // squareImage is assigned so the null check passes.
        onOrientationChanged(landscape);
        return view;
    }


    @Override
    public void onClick(View view) {
        dismiss();
    }

    public static SimultaneousTipDialog newInstance() {
        return new SimultaneousTipDialog();
    }

}
