/*
 * Lets the user choose which overlays the player shows (remaining time, clock, battery) and
 * whether they are displayed on top, starting from the values in SettingsManager. Tapping an icon
 * only flips its selected state on screen. OK copies all four choices to SettingsManager at once,
 * while Cancel closes without writing anything. A popup listener on the spinner stops outside
 * touches from closing the dialog while the spinner list is open.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.view.CustomSpinner;

import settings.SettingsManager;

import com.prisario.base.activity.BaseDialogFragment;

public class PlaybackDisplayDialog extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout attributes on the root element are not applied.
        View root = inflater.inflate(R.layout.video_layout_playback_display_dialog, null);
        final ImageView remaining = root.findViewById(R.id.image_remaining);
        final ImageView clock = root.findViewById(R.id.image_clock);
        final ImageView battery = root.findViewById(R.id.image_battery);
        // Each icon's selected state holds its pending choice until OK. It starts from the saved
        // setting.
        remaining.setSelected(SettingsManager.getInstance().isShowRemaining());
        clock.setSelected(SettingsManager.getInstance().isShowClock());
        battery.setSelected(SettingsManager.getInstance().isShowBattery());
        remaining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = !remaining.isSelected();
                remaining.setSelected(select);
            }
        });
        clock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = !clock.isSelected();
                clock.setSelected(select);
            }
        });
        battery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = !battery.isSelected();
                battery.setSelected(select);
            }
        });
        final CustomSpinner spinner = root.findViewById(R.id.spinner_location);
        spinner.setEntriesResourceId(R.array.display_location);
        // Position 0 means on top and position 1 means not on top. OK maps back with
        // getSelection() == 0.
        spinner.setSelection(SettingsManager.getInstance().isDisplayOnTop() ? 0 : 1);
        spinner.setOnPopupStateChangeListener(new CustomSpinner.PopupStateListener() {
            @Override
            public void onPopupStateChanged(boolean isOpen) {
                // While the popup is open, a touch outside it could also fall outside the dialog,
                // so outside-touch cancel is turned off.
                if (isOpen) {
                    if (getDialog() != null) getDialog().setCanceledOnTouchOutside(false);
                } else {
                    // Outside cancel is turned back on only after 360 ms, not at once, so the
                    // touch that closes the popup does not also close the dialog. getDialog is
                    // checked again because the dialog may be gone when this runs.
                    spinner.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getDialog() != null) getDialog().setCanceledOnTouchOutside(true);
                        }
                    }, 360);
                }
            }
        });
        root.findViewById(R.id.text_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only place the four settings are written. Each is read from the
                // current selected state of its view.
                SettingsManager.getInstance().setShowBattery(battery.isSelected());
                SettingsManager.getInstance().setShowClock(clock.isSelected());
                SettingsManager.getInstance().setShowRemaining(remaining.isSelected());
                SettingsManager.getInstance().setDisplayOnTop(spinner.getSelection() == 0);
                dismiss();
            }
        });
        // Cancel discards the toggled states, since they were never saved.
        root.findViewById(R.id.text_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return root;
    }
}
