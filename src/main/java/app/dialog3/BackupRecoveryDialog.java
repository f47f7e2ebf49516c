/*
 * Lists saved playlist backups and restores the one the user taps. createContentView shows a
 * loading label and asks PlaylistBackupManager for the backups; its callback fills the adapter and
 * replaces the label with an empty-list message or blank text. Tapping a row closes the sheet and
 * passes that row's PlaylistStats to restore. The nested adapter and holder render each backup
 * with colors read from the current theme.
 */
package app.dialog3;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import util.DateFormatUtils;
import util.DrawableUtils;

import app.dialog2.ThemedDialogSheet;

import app.list.BaseListAdapter;

import app.music.MusicSetUtil;

import skin.Theme;
import skin.ThemeManager;

import app.stats.PlaylistBackupManager;
import app.stats.PlaylistStats;

public class BackupRecoveryDialog extends ThemedDialogSheet {
    private RecoveryListAdapter adapter;
    private TextView titleView;

    public static BackupRecoveryDialog newInstance() {
        return new BackupRecoveryDialog();
    }

    @Override
    protected int getContentHeight(Configuration orientation) {
        // The sheet wraps its content, so it is only as tall as the list and label need.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_recovery_list, parent, false);
        RecyclerView recycler = rootView.findViewById(R.id.recovery_recycler_view);
        recycler.setLayoutManager(new WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new RecoveryListAdapter(inflater);
        // The sheet is dismissed before restore is called.
        adapter.setItemClickListener((data, view, position) -> {
            dismiss();
            PlaylistBackupManager.getInstance().restore(context, (PlaylistStats) data);
        });
        recycler.setAdapter(adapter);
        titleView = rootView.findViewById(R.id.recovery_tip_view);
        titleView.setText(R.string.common_loading);
        // The label is chosen after setData from the adapter's item count, so an empty result
        // shows the empty-list text.
        PlaylistBackupManager.getInstance().loadBackups(stats -> {
            adapter.setData(stats);
            if (adapter.getItemCount() == 0) {
                titleView.setText(R.string.list_backup_empty);
            } else {
                titleView.setText("");
            }
        });
        return rootView;
    }

    /**
     * Supplies only holders; rows come in through setData.
     */
    static class RecoveryListAdapter extends BaseListAdapter {

        public RecoveryListAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public RecoveryItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecoveryItemHolder(this, inflater.inflate(R.layout.dialog_recovery_list_item, parent, false));
        }
    }

    static class RecoveryItemHolder extends BaseListAdapter.BaseViewHolder {
        private final TextView titleText;
        private final TextView dateText;
        private final TextView descText;

        public RecoveryItemHolder(BaseListAdapter adapter, View itemView) {
            super(adapter, itemView);
            titleText = itemView.findViewById(R.id.item_title);
            dateText = itemView.findViewById(R.id.item_date);
            descText = itemView.findViewById(R.id.item_des);
            // Theme colors are read once, when the holder is created, and this class does not
            // recolor it afterwards.
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            titleText.setTextColor(theme.getDialogTextColor());
            dateText.setTextColor(theme.getDialogTextColor());
            descText.setTextColor(theme.getDialogTextColor());
            // Rows have no normal background and show the dialog's pressed color while touched.
            itemView.setBackground(DrawableUtils.createSelector(0, theme.getDialogPressedColor()));
        }

        @Override
        public void onStateChanged() {

        }

        @Override
        public void bindData(Object data) {
            // Every bound item must be a PlaylistStats, or this cast throws.
            bind((PlaylistStats) data);
        }

        public void bind(PlaylistStats stats) {
            titleText.setText(stats.getName());
            // The backup time stats.getTime() is shown as a date only.
            dateText.setText(DateFormatUtils.format(stats.getTime(), "yyyy-MM-dd"));
            descText.setText(MusicSetUtil.getPlaylistSummary(stats));
        }
    }
}
