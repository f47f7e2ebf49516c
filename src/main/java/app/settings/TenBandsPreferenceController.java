/*
 * Shows the ten-band equalizer switch only when StorageAccessFactory.isSupported(1) is true,
 * ticking it when the equalizer's band type is 1; otherwise the switch and its divider are hidden
 * and no listener is attached.
 */
package app.settings;

import android.view.View;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import zenvador.StorageAccessFactory;
import audio.AudioSessionManager;

public class TenBandsPreferenceController extends BasePreferenceController implements PreferenceItemView.OnPreferenceChangedListener {

    public TenBandsPreferenceController(BaseActivity activity) {
        super(activity);
        PreferenceItemView tenBands = activity.findViewById(R.id.preference_use_ten_bands);
        if (StorageAccessFactory.isSupported(1)) {
            int bandType = AudioSessionManager.getInstance().getEqualizer().getBandType();
            // The listener is attached only in this branch, so a hidden switch never reaches
            // onPreferenceChanged.
            tenBands.setDefaultValue(bandType == 1);
            tenBands.setOnPreferenceChangedListener(this);
        } else {
            tenBands.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_use_ten_bands_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean selected) {
        if (view.getId() == R.id.preference_use_ten_bands) {
            // The selected flag is not read; every change toggles the equalizer, so the switch
            // stays in step only because it started from the equalizer's own band type.
            AudioSessionManager.getInstance().getEqualizer().toggleTenBands();
        }
    }

}
