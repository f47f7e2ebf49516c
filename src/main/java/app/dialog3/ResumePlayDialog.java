/*
 * Asks whether to resume playback, with resume and cancel buttons and a check row. If the row is
 * selected, either button writes false to the resume_play_dialog preference. A static flag is set
 * when the content view is built and cleared when it is destroyed, and show skips requests while
 * the flag is set. The sheet also closes itself once playback starts, whatever started it.
 */
package app.dialog3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import com.ezmusicplayer.demo.R;

import app.dialog2.ThemedDialogSheet;
import app.music.MusicPreferences;
import app.player4.AudioController;
import skin.Theme;
import util.ColorUtils;
import util.DensityUtil;
import util.DrawableUtils;
import util.ViewUtils;

public class ResumePlayDialog extends ThemedDialogSheet implements View.OnClickListener {

    // Keeps a second instance from being shown while one is open
    public static boolean shown;
    public static ResumePlayDialog newInstance() {
        return new ResumePlayDialog();
    }

    /**
     * Check mark toggled by taps on the extra row; its selected state decides whether the
     * preference is written.
     */
    private ImageView selectImage;

    @Override
    public void onPlayingChanged(boolean playing) {
        super.onPlayingChanged(playing);
        // Dismisses without the committed-state check, so a playback start after the host has
        // saved its state still closes the sheet.
        if (playing) dismissAllowingStateLoss();
    }

    @Override
    protected float getDimAmount() {
        return 0.6f;
    }

    @Override
    public boolean applyTheme(Theme theme, Object data, View view) {
        if ("dialogResumePlayIcon".equals(data)) {
            // The light theme uses the drawable with the _w suffix, and the dark theme uses the
            // plain drawable.
            if (theme.isLightTheme()) {
                ((ImageView) view).setImageResource(R.drawable.ic_dialog_resume_play_w);
            } else {
                ((ImageView) view).setImageResource(R.drawable.ic_dialog_resume_play);
            }
            return true;
        } else if ("dialogSelectBox".equals(data)) {
            int color = theme.isLightTheme() ? 0x4D000000 : 0x80FFFFFF;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(color, theme.getThemeColor()));
            }
            return true;
        } else if ("dialogMessage".equals(data)) {
            int color = theme.isLightTheme() ? 0x80000000 : 0x99FFFFFF;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(color, theme.getThemeColor()));
            }
            return true;
        } else if ("dialogButtonCancel".equals(data)) {
            int colorEnd = theme.isLightTheme() ? 0x1A000000 : 0x1AFFFFFF;
            int colorStart = theme.isLightTheme() ? 0x0D000000 : 0x33FFFFFF;
            int radius = DensityUtil.dp2px(view.getContext(), DensityUtil.dp2px(activity, 48));
            int textColor = theme.isLightTheme() ? 0x8A000000 : 0xFFFFFFFF;
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(colorStart, colorEnd, radius));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            }
            return true;
        } else if ("dialogButtonResume".equals(data)) {
            int radius = DensityUtil.dp2px(view.getContext(), 48);
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(theme.getThemeColor(), 0x1AFFFFFF, radius));
            return true;
        }
        return super.applyTheme(theme, data, view);
    }

    @Override
    public void onClick(View view) {
        // Dismiss comes first; the preference write, and for OK the play call, follow in the same
        // handler.
        if (view.getId() == R.id.dialog_button_cancel) {
            dismiss();
            // The preference is written only when the row is selected; an unselected row leaves
            // any earlier value in place.
            if (selectImage.isSelected()) {
                MusicPreferences.getInstance().putBoolean("resume_play_dialog", false);
            }
        } else if (view.getId() == R.id.dialog_button_ok) {
            dismiss();
            if (selectImage.isSelected()) {
                MusicPreferences.getInstance().putBoolean("resume_play_dialog", false);
            }
            // This play call is the only difference between OK and cancel.
            AudioController.getInstance().play();
        } else if (view.getId() == R.id.dialog_extra_layout) {
            selectImage.setSelected(!selectImage.isSelected());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the flag after the parent tears down, which lets the next show call through.
        shown = false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The flag is checked here but set in createContentView, so a request is refused only
        // after a sheet's view has been built.
        if (!shown) {
            super.show(manager, tag);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resume_play, null);
        selectImage = view.findViewById(R.id.dialog_extra_select);
        view.findViewById(R.id.dialog_extra_layout).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        shown = true;
        return view;
    }
}
