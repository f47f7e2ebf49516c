/*
 * Lets the user edit the subtitle languages. A horizontal list shows the current selection as
 * rounded items with a remove button, and a vertical list shows every default language with a
 * selection mark. Both adapters read the same selectedLanguages list, and the view holders change
 * it directly and then refresh both lists, so the two lists show the same selection. Confirm saves
 * the list and posts a LanguageChangeEvent on MainThreadBus when it is non-empty. Cancel closes
 * without saving.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.lb.country.Language;

import app.event.MainThreadBus;
import app.subtitle.SubtitleLanguages;

import com.prisario.base.activity.BaseDialogFragment;

import message.LanguageChangeEvent;

import skin.Theme;
import skin.ThemeManager;

import util.ColorUtils;
import util.DensityUtil;
import util.DrawableUtils;
import util.ListUtils;
import util.ScreenUtil;
import util.ViewUtils;

import decoration.SpaceItemDecoration;

import java.util.List;

public class SubtitleLanguageDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Working selection loaded from the saved languages and changed in place by both holder types.
     * The type 0 adapter lists it.
     */
    private List selectedLanguages;
    /**
     * Full set of choices shown by the type 1 adapter. The dialog never changes it.
     */
    private List allLanguages;

    private LanguageAdapter horizontalAdapter;
    private LanguageAdapter verticalAdapter;
    /**
     * Kept so a newly added language can be scrolled into view in the horizontal list.
     */
    private LinearLayoutManager horizontalLayoutManager;

    public static SubtitleLanguageDialog newInstance() {
        return new SubtitleLanguageDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        selectedLanguages = SubtitleLanguages.getSavedLanguages();
        allLanguages = SubtitleLanguages.getDefaultLanguages();
        View root = inflater.inflate(R.layout.video_dialog_subtitle_language, null);
        RecyclerView recyclerView1 = root.findViewById(R.id.subtitle_language_recycler1);
        SpaceItemDecoration decoration = new SpaceItemDecoration(DensityUtil.dp2px(context, 6.0f));
        decoration.setDrawFirst(false);
        decoration.setDrawLast(false);
        recyclerView1.addItemDecoration(decoration);
        recyclerView1.setLayoutManager(horizontalLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Type 0 shows selectedLanguages with removable holders. The vertical adapter below uses
        // type 1 and shows allLanguages with selectable holders.
        recyclerView1.setAdapter(horizontalAdapter = new LanguageAdapter(inflater, 0));
        RecyclerView recyclerView2 = root.findViewById(R.id.subtitle_language_recycler2);
        recyclerView2.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView2.setAdapter(verticalAdapter = new LanguageAdapter(inflater, 1));
        root.findViewById(R.id.subtitle_cancel).setOnClickListener(this);
        root.findViewById(R.id.subtitle_confirm).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(root);
        return root;
    }

    @Override
    protected int getDialogWidth(Configuration newConfig) {
        // Width is 80% of the screen width, e.g. 864 px on a 1080 px wide screen.
        return (int) (ScreenUtil.getScreenWidth(context) * 0.80f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subtitle_cancel:
                dismiss();
                break;
            case R.id.subtitle_confirm:
                dismiss();
                // An empty selection is neither saved nor broadcast. Removing every language and
                // confirming leaves the saved list as it was.
                if (selectedLanguages != null && !selectedLanguages.isEmpty()) {
                    SubtitleLanguages.saveLanguages(selectedLanguages);
                    MainThreadBus.getInstance().post(new LanguageChangeEvent(selectedLanguages));
                }
                break;
        }
    }

    /**
     * Row of the vertical list. Its mark is selected when the language is in selectedLanguages,
     * and tapping the row toggles that membership.
     */
    private class SelectedLanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private ImageView selectView;
        private Language language;

        public SelectedLanguageViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.language_item_name);
            selectView = itemView.findViewById(R.id.language_item_select);
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            nameView.setTextColor(theme.getTextColor());
            ImageViewCompat.setImageTintList(selectView, ColorUtils.createColorStateList(theme.getThemeColor(), theme.getTextColor()));
            itemView.setOnClickListener(this);
        }

        public void bind(Language language) {
            this.language = language;
            nameView.setText(language.getName());
            // contains compares with equals, so the mark follows the shared list and not any state
            // kept in the holder.
            selectView.setSelected(selectedLanguages.contains(language));
        }

        @Override
        public void onClick(View v) {
            // The mark decides between add and remove. Both adapters are refreshed because both
            // display selectedLanguages.
            if (!selectView.isSelected()) {
                selectedLanguages.add(language);
                horizontalAdapter.notifyDataSetChanged();
                verticalAdapter.notifyDataSetChanged();
                // An added language is appended at the end, so the horizontal list scrolls to its
                // last position to show it.
                horizontalLayoutManager.scrollToPosition(horizontalAdapter.getItemCount() - 1);
            } else {
                selectedLanguages.remove(language);
                horizontalAdapter.notifyDataSetChanged();
                verticalAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Item of the horizontal list, with a rounded translucent background: white on dark themes,
     * black on light ones. Only the remove icon reacts to taps, not the whole item.
     */
    private class RemovableLanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private ImageView removeView;
        private Language language;

        public RemovableLanguageViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.language_item_name);
            removeView = itemView.findViewById(R.id.language_item_remove);
            removeView.setOnClickListener(this);
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            ViewUtils.setBackground(itemView,
                    DrawableUtils.createRoundedDrawable(DensityUtil.dp2px(itemView.getContext(), 36.0f),
                            !theme.isLightTheme() ? 0x1affffff : 0x1a000000));
            nameView.setTextColor(theme.getTextColor());
            ImageViewCompat.setImageTintList(removeView, ColorStateList.valueOf(theme.getThemeColor()));
        }

        public void bind(Language language) {
            this.language = language;
            nameView.setText(language.getName());
        }

        @Override
        public void onClick(View v) {
            // Removing also clears the mark in the vertical list, because that list's bind reads
            // selectedLanguages.
            selectedLanguages.remove(language);
            horizontalAdapter.notifyDataSetChanged();
            verticalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One adapter class serves both lists. Every item in an adapter has the adapter's own type: 0
     * lists selectedLanguages and 1 lists allLanguages.
     */
    private class LanguageAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;
        private int type;

        public LanguageAdapter(LayoutInflater inflater, int type) {
            this.inflater = inflater;
            this.type = type;
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(type == 0 ? selectedLanguages : allLanguages);
        }

        @Override
        public int getItemViewType(int position) {
            return type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The view type equals the adapter type, so this cast matches the holder made in
            // onCreateViewHolder. Type 1 binds SelectedLanguageViewHolder to allLanguages, and
            // type 0 binds RemovableLanguageViewHolder to selectedLanguages.
            if (holder.getItemViewType() == 1) {
                ((SelectedLanguageViewHolder) holder).bind((Language) allLanguages.get(position));
            } else {
                ((RemovableLanguageViewHolder) holder).bind((Language) selectedLanguages.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new RemovableLanguageViewHolder(inflater.inflate(R.layout.video_dialog_subtitle_language_item_horizontal, parent, false));
            } else {
                return new SelectedLanguageViewHolder(inflater.inflate(R.layout.video_dialog_subtitle_language_item_vertical, parent, false));
            }
        }
    }
}
