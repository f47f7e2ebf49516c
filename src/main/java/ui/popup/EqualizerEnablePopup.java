/*
 * Builds a one-row tip, with the message on the left and an enable button on the right, in a
 * focusable popup dropped under the given switch. The popup is kept in a field so that dismiss can
 * close it from the button, the timer or a caller. show must run first; dismiss before it, or
 * after the popup has closed, does nothing.
 */
package ui.popup;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import android.app.Activity;

import skin.Theme;
import skin.ThemeManager;
import util.DensityUtil;
import util.DrawableUtils;

/**
 * Tip shown under the equalizer switch when a disabled control is tapped: it says the equalizer
 * is off and offers to turn it on, which clicks the switch as the user would. With keepOpen the
 * tip stays until a tap outside it; otherwise it closes by itself after a few seconds.
 */
public class EqualizerEnablePopup {
    /**
     * Delay in ms before the timer in show calls dismiss, used only when keepOpen is false.
     */
    private static final long AUTO_CLOSE_MS = 3000;

    private final Activity activity;
    private final int color;
    private final boolean keepOpen;
    /**
     * Null until show runs; each show replaces it, so dismiss only reaches the latest popup.
     */
    private PopupWindow popupWindow;

    public EqualizerEnablePopup(Activity activity, int color, boolean keepOpen) {
        this.activity = activity;
        this.color = color;
        this.keepOpen = keepOpen;
    }

    public void show(final View switchView) {
        // A finishing activity gets no popup, as its window is going away.
        if (activity.isFinishing()) {
            return;
        }
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        int padding = DensityUtil.dp2px(activity, 12f);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        // With 12dp at density 3 (36 px), the padding is 36 px on the left and 18 px on the top,
        // right and bottom.
        content.setPadding(padding, padding / 2, padding / 2, padding / 2);

        TextView tip = new TextView(activity);
        tip.setText(R.string.equalizer_enable_tip);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        tip.setTextColor(theme.getDialogTextColor());
        // Zero width with weight 1 lets the message fill what the button leaves and wrap onto more
        // lines.
        content.addView(tip, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        TextView enable = new TextView(activity);
        enable.setText(R.string.equalizer_enable);
        enable.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        enable.setTextColor(color);
        enable.setPadding(padding, padding / 2, padding, padding / 2);
        // A 1000 px radius exceeds half the button height, so its pressed background has fully
        // round ends.
        enable.setBackground(DrawableUtils.createRoundSelector(0, theme.getDialogPressedColor(), 1000f));
        enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Goes through the switch's own click, so its listener turns the effects on.
                if (!switchView.isSelected()) {
                    switchView.performClick();
                }
            }
        });
        content.addView(enable, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // For example, 1080 px wide at density 3 gives 1080 - 96 = 984 px.
        int width = activity.getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(activity, 32f);
        // Focusable, and with outside touches turned on below, a tap outside the popup closes it.
        popupWindow = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Drawable background = DrawableUtils.createRoundedDrawable(DensityUtil.dp2px(activity, 8f), theme.isLightDialog() ? 0xffffffff : 0xff2b2b2b);
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(DensityUtil.dp2px(activity, 8f));
        popupWindow.showAsDropDown(switchView, 0, 0, Gravity.END);
        if (!keepOpen) {
            content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, AUTO_CLOSE_MS);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
