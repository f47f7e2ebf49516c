/*
 * Bottom sheet for lyric display settings. createContentView builds its rows and reads each
 * starting value from MusicPreferences. On every user change, the sheet writes the value back and
 * sends AudioController a LyricStyle event whose flag names the setting that moved. Desktop lyric
 * visibility goes through DeskLyricManager, which this sheet listens to from createContentView
 * until onDestroy, and through a float-window permission request whose result is picked up in
 * onResume. The static helpers open the sheet under the tag "DialogLyricSetting" and find it again
 * by that tag to switch its rows between the timestamp-error and normal layouts.
 */
package app.dialog3;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.mediaplayer.view.ColorSelectView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import app.dialog2.ThemedDialogSheet;
import app.lyric.LyricText;
import app.music.MusicPreferences;
import app.player4.AudioController;
import event.LyricStyle;
import selector.SingleSelector;
import desklyric.DeskLyricManager;
import skin.Theme;
import util.ColorUtils;
import util.DensityUtil;
import util.DrawableUtils;
import util.ToastUtil;
import util.ViewUtils;
import permission.FloatWindowPermission;
import permission.PermissionCallback;

/**
 * Lyric settings sheet: text size, colour, desktop lyric, auto-scroll, timing offset, alignment
 * and typeface; each change is saved to MusicPreferences and broadcast as a LyricStyle.
 */
public class LyricSettingDialog extends ThemedDialogSheet implements ColorSelectView.OnColorChangedListener, SeekBar.SeekBarListener, View.OnClickListener, DeskLyricManager.Listener {

    /**
     * Null until createContentView runs, which is why the helpers that use these views check for
     * null first.
     */
    private View settingsView;
    private TextView lrcAdjustText;
    /**
     * The desktop lyric toggle. Its selected state is set only when the view is created and
     * through updateDeskSelect, never by the click handler itself.
     */
    private View lrcDeskSelectView;

    /**
     * Returns whether the lyric counts as a timestamp error and, if the sheet is open, updates its
     * rows to match. A null lyricText counts as no error.
     */
    public static boolean refreshTimestampError(BaseActivity activity, LyricText lyricText) {
        // Only state 5 is treated as the error case.
        boolean isError = lyricText != null && lyricText.getState() == 5;
        // The tag must match the one used by showDialog, or an open sheet will not be found.
        LyricSettingDialog dialog = (LyricSettingDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogLyricSetting");
        if (dialog != null) {
            dialog.updateSettingsVisibility(isError);
        }
        return isError;
    }

    /**
     * When the lyric state is an error (no timestamps), auto-scroll is shown and the colour and
     * adjust rows are hidden; otherwise the reverse. Before the view is created this does nothing.
     */
    private void updateSettingsVisibility(boolean isError) {
        if (settingsView != null) {
            ViewUtils.setVisible(settingsView.findViewById(R.id.lyric_auto_scroll_layout), isError);
            ViewUtils.setVisible(settingsView.findViewById(R.id.lyric_color_layout), !isError);
            ViewUtils.setVisible(settingsView.findViewById(R.id.lyric_adjust_settings), !isError);
        }
    }

    /**
     * The offset is in milliseconds and shown in seconds. 0 gives the normal-time string; -500
     * gives "-0.5s", with the minus sign coming from the number; 1500 gives "+1.5s", with the plus
     * sign added by hand.
     */
    private void updateOffsetText(int timeOffset) {
        if (lrcAdjustText != null) {
            if (timeOffset == 0) {
                lrcAdjustText.setText(R.string.lrc_time_normal);
            } else if (timeOffset < 0) {
                lrcAdjustText.setText(timeOffset * 1.0f / 1000 + "s");
            } else {
                lrcAdjustText.setText("+" + (timeOffset * 1.0f / 1000) + "s");
            }
        }
    }

    /**
     * The error flag travels in the arguments and is read back when the content view is created.
     * The tag lets refreshTimestampError find this sheet later.
     */
    public static void showDialog(BaseActivity activity, boolean isError) {
        LyricSettingDialog dialog = new LyricSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("TimestampError", isError);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "DialogLyricSetting");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Pairs with onStartTrackingTouch: disallow-intercept is on for the length of a drag on
        // the size bar and off when the drag ends.
        setDisallowIntercept(false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        setDisallowIntercept(true);
    }

    @Override
    public void onMusicChanged(Music current) {
        // Also called once from createContentView with the current track, so the offset text is
        // filled in before any track change.
        super.onMusicChanged(current);
        updateOffsetText(current.getLyricOffset());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // The bar runs from 0 to 8 and maps to text sizes 14 to 22; for example, progress 3
            // stores size 17.
            progress = progress + 14;
            // Skips the save and the event when the size has not changed, so repeated callbacks at
            // the same step send nothing.
            if (progress != MusicPreferences.getInstance().getLyricTextSize()) {
                MusicPreferences.getInstance().setLyricTextSize(progress);
                // The LyricStyle flags are positional: size, colour, auto-scroll, align and
                // style, in that order of the settings below.
                AudioController.getInstance().notifyListeners(new LyricStyle(true, false, false, false, false));
            }
        }
    }

    @Override
    public void onColorChanged(int color) {
        // There is no equality check here, so every colour callback saves and broadcasts.
        MusicPreferences.getInstance().setLyricColor(color);
        AudioController.getInstance().notifyListeners(new LyricStyle(false, true, false, false, false));
    }

    @Override
    public boolean applyTheme(Theme theme, Object key, View view) {
        // Theme keys are matched by string tag. Each handled key returns true, and any other key
        // falls through to the base class.
        if ("lyricSettingsSeek".equals(key)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(theme.getBackgroundColor(), theme.getThemeColor(), 8));
            seekBar.setThumbColor(theme.getThemeColor());
            return true;
        }
        if ("dialogSelectBox".equals(key)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(skin.ColorUtils.getTextColor(theme.isLightTheme()), theme.getThemeColor(), skin.ColorUtils.getPressedColor(theme.isLightTheme())));
            return true;
        }
        if ("alignButton".equals(key)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(skin.ColorUtils.getTextColor(theme.isLightTheme()), theme.getThemeColor(), skin.ColorUtils.getPressedColor(theme.isLightTheme())));
            ViewUtils.setBackground(view, DrawableUtils.createSelector(Color.TRANSPARENT, theme.getBackgroundColor()));
            return true;
        }
        if ("typefaceButton".equals(key)) {
            ((TextView) view).setTextColor(ColorUtils.createColorStateList(skin.ColorUtils.getTextColor(theme.isLightTheme()), theme.getThemeColor(), skin.ColorUtils.getPressedColor(theme.isLightTheme())));
            // Typeface buttons are text, so the colour list goes to the text colour; their
            // background has 4 dp rounded corners.
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(Color.TRANSPARENT, theme.getBackgroundColor(), DensityUtil.dp2px(view.getContext(), 4.0f)));
            return true;
        }
        return super.applyTheme(theme, key, view);
    }

    @Override
    public void onShowChanged(boolean show) {

    }

    @Override
    public void updateDeskSelect(boolean show) {
        // This callback may run before the view exists, while the field is still null.
        if (lrcDeskSelectView != null) {
            ViewUtils.setSelected(lrcDeskSelectView, show);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lyric_desk_select) {
            // An unselected toggle means turn on. Without float-window permission it only requests
            // it with code 15, and onResume applies the result. A selected toggle turns desktop
            // lyrics off.
            if (!v.isSelected()) {
                if (!FloatWindowPermission.hasPermission(getContext())) {
                    FloatWindowPermission.requestPermission(activity, ((BMusicActivity) activity).getString(R.string.float_window_permission_tip), 15);
                } else {
                    DeskLyricManager.getInstance().setShown(true);
                }
            } else {
                DeskLyricManager.getInstance().setShown(false);
            }
        } else if (v.getId() == R.id.lyric_adjust_settings) {
            // Dismisses before showing the next sheet. The feedback branch below does the same,
            // although its row is hidden in createContentView.
            dismiss();
            LyricAdjustDialog.newInstance().show(getFragmentManager(), null);
        } else if (v.getId() == R.id.lyric_feedback) {
            dismiss();
            LyricFeedbackDialog.newInstance().show(getFragmentManager(), null);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the addListener in createContentView, so the manager no longer holds this sheet
        // as a listener after it is destroyed.
        DeskLyricManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume with the same code 15 used by the request in onClick.
        FloatWindowPermission.checkPermissionResult(activity, 15, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                // A granted result turns desktop lyrics on; a denied result changes nothing.
                if (granted) DeskLyricManager.getInstance().setShown(true);
            }
        });
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        settingsView = inflater.inflate(R.layout.dialog_lyric_setting, null);

        /*Lyric size setting*/
        SeekBar lyricSizeSeek = settingsView.findViewById(R.id.lyric_seek_bar);
        int lyricTextSize = MusicPreferences.getInstance().getLyricTextSize();
        lyricSizeSeek.setMax(8);
        lyricSizeSeek.setProgress(lyricTextSize - 14);
        lyricSizeSeek.setOnSeekBarChangeListener(this);

        /*Lyric color setting*/
        ColorSelectView colorSelectView = settingsView.findViewById(R.id.lyric_color_select);
        colorSelectView.setColor(MusicPreferences.getInstance().getLyricColor());
        colorSelectView.setOnColorChangedListener(this);

        /*Desktop lyric switch*/
        lrcDeskSelectView = settingsView.findViewById(R.id.lyric_desk_select);
        lrcDeskSelectView.setOnClickListener(this);

        /*Auto scroll setting*/
        SelectBox autoScrollSelect = settingsView.findViewById(R.id.lyric_auto_scroll_select);
        // Auto-scroll defaults to off when never set. Each change shows a toast, saves the value
        // and sends the third LyricStyle flag.
        autoScrollSelect.setSelected(MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false));
        autoScrollSelect.setOnSelectChangedListener((view, isOldSelected, isNewSelected) -> {
            ToastUtil.show(LyricSettingDialog.this.activity, isNewSelected ? R.string.lyric_auto_scroll_on : R.string.lyric_auto_scroll_off);
            MusicPreferences.getInstance().putBoolean("lyric_auto_scroll", isNewSelected);
            AudioController.getInstance().notifyListeners(new LyricStyle(false, false, true, false, false));
        });

        /*lyric adjust setting*/
        lrcAdjustText = settingsView.findViewById(R.id.lyric_adjust_text);
        settingsView.findViewById(R.id.lyric_adjust_settings).setOnClickListener(this);

        /*Feedback entry is hidden*/
        settingsView.findViewById(R.id.lyric_feedback).setVisibility(View.GONE);

        LinearLayout alignLayout = settingsView.findViewById(R.id.lyric_align_layout);

        /*Lyric align setting*/
        int lyricAlign = MusicPreferences.getInstance().getInt("lyric_align", 1);
        SingleSelector alignGroup = new SingleSelector();
        alignGroup.attach(alignLayout, "alignButton");
        alignGroup.select(lyricAlign);
        alignGroup.setOnItemSelectedListener((view, num) -> {
            MusicPreferences.getInstance().putInt("lyric_align", num);
            AudioController.getInstance().notifyListeners(new LyricStyle(false, false, false, true, false));
            return true;
        });

        /*Lyric style setting*/
        int lyricStyle = MusicPreferences.getInstance().getInt("lyric_style", 0);
        SingleSelector typefaceGroup = new SingleSelector();
        // Both selectors attach to the same layout and are told apart only by their tag key; these
        // are the same keys that applyTheme styles.
        typefaceGroup.attach(alignLayout, "typefaceButton");
        typefaceGroup.select(lyricStyle);
        typefaceGroup.setOnItemSelectedListener((view, num) -> {
            MusicPreferences.getInstance().putInt("lyric_style", num);
            AudioController.getInstance().notifyListeners(new LyricStyle(false, false, false, false, true));
            return true;
        });

        ViewUtils.setSelected(lrcDeskSelectView, MusicPreferences.getInstance().isShowDesktopLyrics());
        // getArguments is read without a null check, so the sheet must be created through
        // showDialog, which sets the arguments.
        updateSettingsVisibility(getArguments().getBoolean("TimestampError"));

        // Seeds the offset text from the track playing now. The manager listener is added last,
        // after every view is wired.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        DeskLyricManager.getInstance().addListener(this);
        return settingsView;
    }

}
