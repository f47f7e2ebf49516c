/*
 * Shows a drop-down list of equalizer effects under an anchor view and applies the one the user
 * taps. Each time the popup is shown or presets change, the effect list is reloaded from storage,
 * and the row whose name matches the current effect becomes the highlighted selection. The
 * `effects` list and `selectedIndex` are shared with the inner adapter, which draws the rows. Taps
 * go straight to the volume controller and then to the optional listener; long presses only notify
 * the listener.
 */
package app.equalizer2;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.equalizer.Effect;

import app.db.EffectDao;
import app.equalizer.EffectPresetController;
import app.equalizer.VolumeController;
import skin.ThemeManager;
import util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class EqualizerPopup extends PopupWindow implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EffectPresetController.PresetsChangedListener {

    /**
     * Row icons by list position; its 22 entries cover positions 0 to 21, and `getView` uses a
     * generic icon from position 22 on.
     */
    public static int[] iconResIds = {
            R.drawable.video_vector_effect_normal,
            R.drawable.video_vector_effect_classical,
            R.drawable.video_vector_effect_dance,
            R.drawable.video_vector_effect_straightness,
            R.drawable.video_vector_effect_folk,
            R.drawable.video_vector_effect_heavymetal,
            R.drawable.video_vector_effect_hiphop,
            R.drawable.video_vector_effect_jazz,
            R.drawable.video_vector_effect_pop,
            R.drawable.video_vector_effect_rock,
            R.drawable.video_vector_effect_acoustic,
            R.drawable.video_vector_effect_bassboost,
            R.drawable.video_vector_effect_trebleboost,
            R.drawable.video_vector_effect_vocalboost,
            R.drawable.video_vector_effect_headphone,
            R.drawable.video_vector_effect_deep,
            R.drawable.video_vector_effect_electronic,
            R.drawable.video_vector_effect_latin,
            R.drawable.video_vector_effect_loud,
            R.drawable.video_vector_effect_lounge,
            R.drawable.video_vector_effect_piano,
            R.drawable.video_vector_effect_rb
    };
    private Context context;
    /**
     * Effects as loaded from storage minus the first entry; list positions in the popup index
     * straight into this list.
     */
    private List effects;

    /**
     * Position of the current effect in `effects`, or -1 when no name matches; the adapter reads
     * it to pick row colors.
     */
    private int selectedIndex = -1;

    private EffectListener listener;

    public EqualizerPopup(Context context) {
        super(context);
        this.context = context;
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_bg));
        setTouchable(true);
        setFocusable(true);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);

        ListView listView = new ListView(context);
        setContentView(listView);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        adapter = new EffectAdapter();
        listView.setAdapter(adapter);
        // Nothing has been loaded yet, so `selectedIndex` is still -1 here and the list starts at
        // row 0.
        listView.setSelection(selectedIndex != -1 ? selectedIndex : 0);
    }

    /**
     * Reloads `effects`, resets the selection and returns the names in the same order, so adapter
     * rows, `effects` and `selectedIndex` share one indexing.
     */
    private List loadEffectNames() {

        selectedIndex = -1;

        effects = EffectDao.getAllEffects();
        // Dropping the first stored effect shifts every later effect down by one, which is the
        // order `iconResIds` is laid out in.
        effects.remove(0);
        List effectNames = new ArrayList(effects.size());

        Effect effect = VolumeController.getInstance().getCurrentEffect();

        for (int i = 0; i < effects.size(); i++) {
            Effect e = (Effect) effects.get(i);

            effectNames.add(e.getName());
            // Matching is by name, so if two effects share a name, the last one wins.
            if (effect != null && effect.getName().equals(e.getName())) {
                selectedIndex = i;
            }
        }

        return effectNames;
    }

    private EffectAdapter adapter;

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.setItems(loadEffectNames());
        }
    }

    @Override
    public void onPresetsChanged() {
        refreshAdapter();
    }

    public void setListener(EffectListener listener) {
        this.listener = listener;
    }

    /**
     * Reloads the list, then sizes the popup to the anchor's width and to half the screen space
     * below it. For example, with a 1920 px screen, an anchor top at 400 and an anchor height of
     * 80, the height is (1920 - 400 - 80) / 2 = 720.
     */
    public void showAt(View anchor) {
        refreshAdapter();
        setWidth(anchor.getWidth());
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int maxHeight = (ScreenUtil.getScreenHeight(context) - location[1] - anchor.getHeight()) / 2;
        setHeight(maxHeight);
        showAsDropDown(anchor);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        dismiss();
        // Tapping the row that is already selected does nothing, except at position 0, which is
        // re-applied on every tap.
        if (position == selectedIndex && position > 0) {
            return;
        }
        Effect effect = (Effect) effects.get(position);
        VolumeController.getInstance().applyEffect(effect, true);

        if (listener != null) {
            listener.onEffectSelected(this, effect);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        if (listener != null) {
            // The custom flag is true when the effect's preset index is above 23. Returning false
            // leaves the long press unconsumed.
            listener.onEffectLongPressed(this, (Effect) effects.get(position), ((Effect) (effects.get(position))).getPresetIndex() > 23);
        }
        dismiss();
        return false;
    }

    /**
     * Binds the effect names to rows, coloring the row at `selectedIndex` with the theme color and
     * every other row with `modeColor`.
     */
    private class EffectAdapter extends BaseAdapter {

        private List items;
        private int selectedColor;
        private int modeColor;

        private EffectAdapter() {
            items = new ArrayList();
            // The theme color is read once, when the adapter is built, so a later theme change is
            // not picked up by this popup instance.
            selectedColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
            modeColor = 0xde000000;
        }

        private void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handlers work by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.video_item_equalizer_popup, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.iconView = convertView.findViewById(R.id.item_equalizer_popup_icon);
                viewHolder.nameView = convertView.findViewById(R.id.item_equalizer_popup_name);

                convertView.setTag(viewHolder);
            } else viewHolder = (ViewHolder) convertView.getTag();
            // Positions past the end of `iconResIds` all get the same generic icon.
            if (position >= 22) {
                viewHolder.iconView.setImageResource(R.drawable.video_vector_effect_defined);
            } else {
                viewHolder.iconView.setImageResource(iconResIds[position]);
            }
            viewHolder.iconView.setColorFilter(0xff000000);
            viewHolder.nameView.setText((CharSequence) items.get(position));
            viewHolder.nameView.setTextColor(selectedIndex == position ? selectedColor : modeColor);
            // This replaces the black filter set just above. LightingColorFilter multiplies each
            // channel by the chosen color, so the icon takes on the row's text color.
            viewHolder.iconView.setColorFilter(new LightingColorFilter((selectedIndex == position ? selectedColor : modeColor), 1));
            return convertView;
        }

        private class ViewHolder {
            ImageView iconView;
            TextView nameView;
        }
    }

    public interface EffectListener {
        void onEffectSelected(EqualizerPopup controller, Effect effect);

        void onEffectLongPressed(EqualizerPopup controller, Effect effect, boolean custom);
    }

}
