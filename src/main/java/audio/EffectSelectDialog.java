package audio;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.equalizer.Effect;

/**
 * Drop-down list of the equalizer presets under an anchor view; picking one makes it the
 * chosen preset.
 */
public class EffectSelectDialog {

    /**
     * Icons of the built-in presets, in preset order from index 1.
     */
    public static final int[] effectIcons = {
            R.drawable.video_vector_effect_normal,
            R.drawable.video_vector_effect_classical,
            R.drawable.video_vector_effect_dance,
            R.drawable.video_vector_effect_folk,
            R.drawable.video_vector_effect_heavymetal,
            R.drawable.video_vector_effect_hiphop,
            R.drawable.video_vector_effect_jazz,
            R.drawable.video_vector_effect_pop,
            R.drawable.video_vector_effect_rock
    };

    private final Activity activity;

    public EffectSelectDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the presets below anchor, as wide as it.
     */
    public void showAt(View anchor) {
        final EqualizerEffect equalizer = AudioSessionManager.getInstance().getEqualizer();
        Effect[] presets = equalizer.getPresets();
        String[] names = new String[presets.length];
        for (int i = 0; i < presets.length; i++) {
            names[i] = presets[i].getName();
        }
        final ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        popup.setAnchorView(anchor);
        popup.setWidth(anchor.getWidth());
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            equalizer.setPresetIndex(position);
        });
        popup.show();
    }
}
