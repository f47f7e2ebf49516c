package audio;

import android.app.Activity;
import android.content.Context;

import com.ezmusicplayer.demo.R;

import java.util.Arrays;

import app.music.DialogFactory;
import cache.AlertDialogWrapper;
import cache.ListDialog;
import util.ToastUtil;

/**
 * Dialogs of the music equalizer screen: the custom-levels tip, the reverb choice and the
 * equalizer type (five or ten bands) choice.
 */
public class EqualizerDialogs {

    /**
     * Told which reverb was chosen.
     */
    public interface ReverbSelectListener {
        void onReverbSelected(int which);
    }

    /**
     * Tells the user the equalizer runs on their own band levels, not on a preset.
     */
    public static void showNoPresetTip(Context context) {
        ToastUtil.show(context, R.string.equalizer_no_preset_tip);
    }

    /**
     * Lists the reverbs with the current one checked; a choice is applied and passed on.
     */
    public static void showReverbSelect(Activity activity, final ReverbSelectListener listener) {
        ListDialog.Builder builder = DialogFactory.createListBuilder(activity);
        builder.title = activity.getString(R.string.music_label_reverb);
        builder.items = Arrays.asList(activity.getResources().getStringArray(R.array.equalizer_free_verb));
        builder.checkedIndex = AudioSessionManager.getInstance().getReverbIndex();
        builder.itemClickListener = (parent, view, position, id) -> {
            AlertDialogWrapper.dismissAll();
            AudioSessionManager.getInstance().setReverbIndex(position);
            listener.onReverbSelected(position);
        };
        ListDialog.show(activity, builder);
    }

    /**
     * Lets the user pick five or ten bands; a change switches the equalizer and runs onChanged.
     */
    public static void showEqualizerTypeChange(Activity activity, final Runnable onChanged) {
        final EqualizerEffect equalizer = AudioSessionManager.getInstance().getEqualizer();
        ListDialog.Builder builder = DialogFactory.createListBuilder(activity);
        builder.title = activity.getString(R.string.music_menu_equalizer_type);
        builder.items = Arrays.asList(activity.getResources().getStringArray(R.array.equalizer_band_types));
        builder.checkedIndex = equalizer.getBandType() == EqualizerPresets.BAND_TYPE_TEN ? 1 : 0;
        builder.itemClickListener = (parent, view, position, id) -> {
            AlertDialogWrapper.dismissAll();
            boolean ten = equalizer.getBandType() == EqualizerPresets.BAND_TYPE_TEN;
            if (ten != (position == 1)) {
                equalizer.toggleTenBands();
                onChanged.run();
            }
        };
        ListDialog.show(activity, builder);
    }
}
