/*
 * Dialog for picking one of the fourteen page effects, saving the chosen position to
 * MusicPreferences. onCreateView reads the current theme and the saved index, scrolls the list to
 * that index, and binds the fixed list from createEffectItems. Tapping a row only moves
 * selectedIndex and redraws every row. The index is written to preferences only when the OK button
 * is pressed, right after dismiss. selectedIndex and theme live on the dialog and are read by the
 * inner adapter and view holders, which is why those classes are non-static.
 */
package app.dialog3;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;

import util.ColorUtils;
import util.ScreenUtil;
import util.ViewUtils;

import app.dialog2.BaseActivityDialog;
import app.music.MusicPreferences;

import java.util.ArrayList;
import java.util.List;

import skin.Theme;
import skin.ThemeManager;
import util.DrawableUtils;

public class PageEffectDialog extends BaseActivityDialog implements View.OnClickListener {
    private EffectAdapter adapter;
    /**
     * Position in the createEffectItems list. It starts from the saved preference in onCreateView,
     * changes on row taps, and is saved only on OK.
     */
    private int selectedIndex;
    /**
     * Captured in onCreateView before the adapter exists. Each holder reads it in its constructor,
     * so it must be set before any holder is created.
     */
    private Theme theme;

    private class EffectAdapter extends RecyclerView.Adapter {
        List items;
        LayoutInflater inflater;

        EffectAdapter(LayoutInflater layoutInflater, List list) {
            items = list;
            inflater = layoutInflater;
        }

        public void bindItem(EffectViewHolder viewHolder, int position) {
            viewHolder.bindEffect((EffectItem) items.get(position), position);
        }

        @Override
        public EffectViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new EffectViewHolder(inflater.inflate(R.layout.dialog_page_effect_item, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((EffectViewHolder) viewHolder, position);
        }
    }

    public static class EffectItem {
        public int iconRes;
        public int textRes;

        public EffectItem(int textRes, int iconRes) {
            this.textRes = textRes;
            this.iconRes = iconRes;
        }
    }

    private class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        EffectItem effect;
        ImageView imageView;
        int position;
        TextView textView;

        EffectViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.item_image);
            textView = view.findViewById(R.id.item_text);
            view.setOnClickListener(this);
            // Row background selector. The second colour is the theme colour with alpha 25, since
            // 0.1f * 255 = 25.5 and the int cast truncates it.
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getThemeColor(), (int) (0.1f * 255))));
        }

        void bindEffect(EffectItem effectItem, int index) {
            effect = effectItem;
            position = index;
            textView.setText(effect.textRes);
            if (effectItem.iconRes != 0) {
                imageView.setImageResource(effectItem.iconRes);
            }
            // The selected row is tinted with the theme colour and returns early. Every other row
            // gets fixed colours picked by light or dark theme, so a rebind also clears an old
            // highlight.
            if (index == selectedIndex) {
                textView.setTextColor(theme.getThemeColor());
                imageView.setColorFilter(theme.getThemeColor());
                return;
            }
            textView.setTextColor(theme.isLightTheme() ? -570425344 : -553648129);
            imageView.setColorFilter(theme.isLightTheme() ? 1291845632 : 1308622847);
        }

        @Override
        public void onClick(View view) {
            // Uses the position captured at bind time. notifyDataSetChanged rebinds all rows, so
            // both the old and the new selected row repaint.
            selectedIndex = position;
            adapter.notifyDataSetChanged();
        }
    }

    public static PageEffectDialog newInstance() {
        return new PageEffectDialog();
    }

    public static List createEffectItems() {
        // The list position is the index saved in preferences, so reordering or inserting entries
        // changes what an existing saved index points to.
        List list = new ArrayList(14);
        list.add(new EffectItem(R.string.page_effect_default, R.drawable.page_effect_default));
        list.add(new EffectItem(R.string.page_effect_1, R.drawable.page_effect_1));
        list.add(new EffectItem(R.string.page_effect_2, R.drawable.page_effect_2));
        list.add(new EffectItem(R.string.page_effect_3, R.drawable.page_effect_3));
        list.add(new EffectItem(R.string.page_effect_4, R.drawable.page_effect_4));
        list.add(new EffectItem(R.string.page_effect_5, R.drawable.page_effect_5));
        list.add(new EffectItem(R.string.page_effect_6, R.drawable.page_effect_6));
        list.add(new EffectItem(R.string.page_effect_7, R.drawable.page_effect_7));
        list.add(new EffectItem(R.string.page_effect_8, R.drawable.page_effect_8));
        list.add(new EffectItem(R.string.page_effect_9, R.drawable.page_effect_9));
        list.add(new EffectItem(R.string.page_effect_10, R.drawable.page_effect_10));
        list.add(new EffectItem(R.string.page_effect_11, R.drawable.page_effect_11));
        list.add(new EffectItem(R.string.page_effect_12, R.drawable.page_effect_12));
        list.add(new EffectItem(R.string.page_effect_13, R.drawable.page_effect_13));
        return list;
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // Width is a fraction of the screen width. For example, 1080 px in portrait gives 1080 *
        // 0.9 = 972, and 1920 px in landscape gives 1920 * 0.6 = 1152.
        return (int) (((float) ScreenUtil.getScreenWidth(activity)) * (ScreenUtil.isPortrait(activity) ? 0.9f : 0.6f));
    }

    @Override
    public void onClick(View view) {
        // Only the OK button is registered with this listener; rows use their holders' own click
        // handler.
        if (view.getId() != R.id.dialog_button_ok) {
            return;
        }

        dismiss();
        MusicPreferences.getInstance().setPageEffectIndex(selectedIndex);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        theme = ThemeManager.getInstance().getCurrentTheme();
        selectedIndex = MusicPreferences.getInstance().getPageEffectIndex();
        View inflate = layoutInflater.inflate(R.layout.dialog_page_effect, null);
        RecyclerView recyclerView = inflate.findViewById(R.id.shuffle_setting_recycler);
        // Orientation 1 is LinearLayoutManager.VERTICAL. The scroll is requested before the
        // manager is attached and takes effect on its first layout, so the saved effect is in view
        // when the dialog opens.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, 1, false);
        linearLayoutManager.scrollToPositionWithOffset(selectedIndex, 0);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new EffectAdapter(layoutInflater, createEffectItems());
        recyclerView.setAdapter(adapter);
        inflate.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return inflate;
    }
}
