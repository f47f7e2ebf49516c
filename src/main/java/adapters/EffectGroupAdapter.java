/*
 * Shows a grid whose position 0 is the supplied header view and whose later positions are effect
 * groups that refresh reads from AudioSessionManager. The list's first entry is the current group.
 * No cell is bound for it, and every cell with the same id is drawn selected. A tap sets the
 * equalizer's preset index to the cell's group id and turns the session on if it was off. Until
 * refresh runs, the list is empty and only the header shows.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;

import java.util.ArrayList;
import java.util.List;

import audio.AudioSessionManager;
import audio.EffectSelectDialog;
import effect.EffectGroupItem;
import skin.ItemClickHandler;
import skin.ThemeManager;

/**
 * The effect-group grid: the header view first, then one cell per preset group. The current
 * group's cell is selected; tapping a cell turns the equalizer on with that preset.
 */
public class EffectGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GROUP = 1;

    private final LayoutInflater inflater;
    private final View header;
    private List<EffectGroupItem> groups = new ArrayList<>();

    public EffectGroupAdapter(LayoutInflater inflater, View header) {
        this.inflater = inflater;
        this.header = header;
    }

    /**
     * Re-reads the groups and the current one.
     */
    public void refresh() {
        groups = AudioSessionManager.getInstance().getEffectGroups();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_GROUP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // ViewHolder is abstract, hence the empty anonymous subclass wrapping the single
            // shared header view.
            return new RecyclerView.ViewHolder(header) {
            };
        }
        View view = inflater.inflate(R.layout.item_effect_group, parent, false);
        // The theme is applied only when the inflating context implements ItemClickHandler;
        // otherwise the cell keeps its layout's own styling.
        if (inflater.getContext() instanceof ItemClickHandler) {
            ThemeManager.getInstance().applyTheme(view, (ItemClickHandler) inflater.getContext());
        }
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof GroupHolder)) {
            return;
        }
        GroupHolder groupHolder = (GroupHolder) holder;
        final int id = groups.get(position).getGroup().getId();
        groupHolder.nameText.setText(groups.get(position).getGroup().getName(inflater.getContext()));
        // Group ids are 1-based icon indexes: id 3 takes effectIcons[2], and an id outside 1 to
        // length sets no icon.
        if (id >= 1 && id <= EffectSelectDialog.effectIcons.length) {
            groupHolder.iconView.setImageResource(EffectSelectDialog.effectIcons[id - 1]);
        }
        groupHolder.itemView.setSelected(id == groups.get(0).getGroup().getId());
        groupHolder.itemView.setOnClickListener(v -> {
            // The id is captured per bind, and rebinding a recycled holder replaces this listener
            // with one for its new group.
            AudioSessionManager.getInstance().getEqualizer().setPresetIndex(id);
            if (!AudioSessionManager.getInstance().isEnabled()) {
                AudioSessionManager.getInstance().setEnabled(true, true);
            }
        });
    }

    /**
     * Position p binds groups.get(p). With four groups the items are the header and groups 1 to 3;
     * with none there is still one item, the header.
     */
    @Override
    public int getItemCount() {
        // The first group is the current one, whose place the header takes.
        return Math.max(1, groups.size());
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameText;

        GroupHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.effect_group_item_icon);
            nameText = itemView.findViewById(R.id.effect_group_item_name);
        }
    }
}
