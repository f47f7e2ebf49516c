/*
 * Shows a progress dialog for a cut operation. The caller creates it with newInstance and, once
 * the view exists, feeds percentages to updateProgress, which updates a percent label and a seek
 * bar and closes the dialog at 100.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.view.SeekBar;

import com.prisario.base.activity.BaseDialogFragment;

import skin.ThemeManager;

public class CutProgressDialog extends BaseDialogFragment {

    private SeekBar seekBar;
    private TextView percentText;

    public static CutProgressDialog newInstance() {
        return new CutProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.video_dialog_cut_progress, container, false);
        seekBar = root.findViewById(R.id.progressBar);
        percentText = root.findViewById(R.id.text);
        ThemeManager.getInstance().applyTheme(root);
        return root;
    }

    /**
     * Must run after onCreateView has assigned both views. The same integer drives the label and
     * the bar, so 42 shows as "42%".
     */
    public void updateProgress(int progress) {
        percentText.setText(progress + "%");
        seekBar.setProgress(progress);
        // Only an exact 100 closes the dialog. A caller that stops at 99 or jumps past 100 leaves
        // it open.
        if (progress == 100) {
            dismiss();
        }
    }
}
