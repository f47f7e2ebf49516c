/*
 * Lists the musics of a fixed music set so the user can select several and either restore them or
 * delete their source files. MusicSelectAdapter holds the selection and reports the selected count
 * back through onPositionSelected, which updates the toolbar title and the select-all icon.
 * Restoring sets each music's state to 1 and writes it in the background. Deleting asks for
 * confirmation, hands the files to MusicFileDeleter and moves each successfully deleted music from
 * state 0 to state 2. Both actions show a waiting dialog and end with
 * AudioController.notifyPlayListChanged, and the list reloads through refreshData from
 * onPlayListChanged.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.list.MusicSelectAdapter;
import app.list.OnPositionSelectedListener;

import data.BackgroundTask;
import data.MusicDataManager;

import musicdelete.MusicDeleteData;
import musicdelete.MusicFileDeleter;

import cache.AlertDialog;
import cache.AlertDialogWrapper;

import app.audioui.RecyclerEmptyModel;

import app.music.DialogFactory;

import filedelete.DeleteItem;
import filedelete.FileDeleter;

import deletecallback.DeleteResultCallback;

import app.player4.AudioController;

import app.ui.ThemeApplier;

import skin.ThemeManager;
import skin.Theme;

import util.Logger;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import util.ColorUtils;

public class ActivityDeletedMusic extends BaseActivity implements OnPositionSelectedListener, View.OnClickListener {
    private RecyclerEmptyModel emptyViewBinder;
    private Toolbar toolbar;
    /**
     * Set with id -15, created in parseIntent; loadData reads it on every reload.
     */
    private MusicSet musicSet;
    private ImageView selectAllView;
    private MusicRecyclerView recyclerView;
    /**
     * Holds both the list data and the current selection; onClick copies the selection before
     * acting on it.
     */
    private MusicSelectAdapter adapter;

    /**
     * Shows the waiting dialog, then deletes the files of the given musics through
     * MusicFileDeleter with two callbacks, one per item and one when the whole batch is done. The
     * list comes from showDeleteDialog as a copy of the adapter's selection, and each item's data
     * is read back as MusicDeleteData.
     */
    private void deleteMusicFiles(List list) {
        showWaitingDialog();
        MusicFileDeleter.deleteFiles(list, new DeleteResultCallback() {
            @Override
            public void onItemDeleted(Context context, DeleteItem task, boolean success) {
                // The base callback's handling runs before the state change below.
                super.onItemDeleted(context, task, success);
                // Failed items are skipped, so their musics keep whatever state they had.
                if (success) {
                    Music music = ((MusicDeleteData) task.getData()).getMusic();
                    if (Logger.enabled) {
                        Log.e("ActivityDeletedMusic", "doOperationOnEnd:" + music.getPath());
                    }
                    // Only state 0 is changed: such a music becomes state 2, is stamped with the
                    // current time in milliseconds and is saved on its own; a music in any other
                    // state is not written.
                    if (music.getState() == 0) {
                        music.setState(2);
                        music.setStateTime(System.currentTimeMillis());
                        MusicDataManager.getInstance().updateMusic(music);
                    }
                }
            }
        }, new FileDeleter.OnDeleteCompleteListener() {
            @Override
            public void onDeleteComplete(List results, int count) {
                // The waiting dialog from the start is closed whatever the outcome, but the player
                // is notified only when count is above zero, so a batch reporting 0 triggers no
                // playlist change.
                ActivityDeletedMusic.this.dismissWaitingDialog();
                if (count > 0) {
                    if (Logger.enabled) {
                        Log.e("ActivityDeletedMusic", "onResult:" + count);
                    }
                    AudioController.getInstance().notifyPlayListChanged();
                }
            }
        });
    }

    /**
     * Closes dialogs through AlertDialogWrapper.dismissAll; both batch operations end with it, and
     * onDestroy calls it before super.
     */
    private void dismissWaitingDialog() {
        AlertDialogWrapper.dismissAll();
    }

    /**
     * Starts this screen with no extras, since the music set is fixed in parseIntent and not read
     * from the Intent.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, ActivityDeletedMusic.class));
    }

    /**
     * Sets the delete state to 1 on the UI thread before the write. The database update runs on
     * BackgroundTask, and the toast, the refresh and the selection reset come back on the UI thread
     * after it. The musics list is shared with the background task, so the caller must not change
     * it afterwards.
     */
    private void restoreMusics(List musics) {
        showWaitingDialog();
        for (Music music : (List<Music>) musics) {
            music.setState(1);
        }
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                MusicDataManager.getInstance().updateMusics(musics);
                ActivityDeletedMusic.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityDeletedMusic.this.dismissWaitingDialog();
                        ToastUtil.show(ActivityDeletedMusic.this, R.string.succeed);
                        AudioController.getInstance().notifyPlayListChanged();
                        // Clears the select-all icon and every adapter selection, so no restored
                        // music stays selected.
                        ActivityDeletedMusic.this.clearSelection();
                    }
                });
            }
        });
    }

    /**
     * Builds the confirmation from the shared DialogFactory builder; only the positive button gets
     * a listener here, so nothing is deleted unless it is pressed.
     */
    private void showDeleteDialog(ArrayList musics) {
        AlertDialog.AlertDialogBuilder params = DialogFactory.createAlertBuilder(this);
        params.title = getString(R.string.delete);
        params.message = getString(R.string.delete_musics);
        params.positiveText = getString(R.string.delete);
        params.negativeText = getString(R.string.cancel);
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Dialogs are closed before deleteMusicFiles shows its waiting dialog, not after
                // it.
                AlertDialogWrapper.dismissAll();
                ActivityDeletedMusic.this.deleteMusicFiles(musics);
            }
        };
        AlertDialog.show(this, params);
    }

    /**
     * Shown before each batch operation and closed by dismissWaitingDialog when that operation
     * finishes.
     */
    private void showWaitingDialog() {
        LoadingDialog.show(this, getString(R.string.common_waiting));
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        (toolbar = view.findViewById(R.id.toolbar)).setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityDeletedMusic.this.onBackPressed();
            }
        });
        // Adds the select-all control to the right end of the toolbar.
        View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        // Width wraps the control and height fills the toolbar, so the gravity centres it
        // vertically against the end edge.
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllLayout, params);
        (selectAllView = selectAllLayout.findViewById(R.id.main_info_selectall)).setOnClickListener(this);
        (recyclerView = findViewById(R.id.recyclerview))
                .setLayoutManager(new LinearLayoutManager(this, 1, false));
        (adapter = new MusicSelectAdapter(getLayoutInflater())).setSelectionListener(this);
        // The list is vertical and not reversed, and the adapter reports every selection change to
        // this activity through onPositionSelected.
        recyclerView.setAdapter(adapter);
        (emptyViewBinder = new RecyclerEmptyModel(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty)))
                .setEmptyText(getString(R.string.music_empty));
        // Both action buttons and the select-all icon share this activity's onClick, which tells
        // them apart by view id.
        findViewById(R.id.restore_deleted_music).setOnClickListener(this);
        findViewById(R.id.delete_source_file).setOnClickListener(this);
        // Starts the first load. Later loads come through onPlayListChanged.
        onPlayListChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deleted_music;
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        // Fixes which set this screen loads. initViews needs this value for the adapter, so it is
        // set before super.
        musicSet = new MusicSet(-15);
        return super.parseIntent(savedInstanceState);
    }

    @Override
    public void onPositionSelected(int count) {
        // Select-all shows as checked only when at least one row is selected and every row is:
        // with 5 rows, 5 selected gives true, 4 gives false, and an empty list with 0 selected
        // gives false.
        selectAllView.setSelected(count > 0 && count == adapter.getItemCount());
        // Exactly one selection uses the singular string; every other count, 0 included, uses the
        // plural one.
        if (count == 1) {
            toolbar.setTitle(getString(R.string.select_music, Integer.valueOf(count)));
            return;
        }
        toolbar.setTitle(getString(R.string.select_musics, Integer.valueOf(count)));
    }

    @Override
    protected Object loadData(Object param) {
        // Returns the list for musicSet; onDataLoaded casts the result back to a List.
        return MusicDataManager.getInstance().getMusicList(musicSet);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        List list = (List) result;
        adapter.setData(list);
        // The check uses the adapter's count after setData, so a zero-length result shows the
        // empty view instead of the list.
        if (adapter.getItemCount() == 0) {
            emptyViewBinder.showEmptyView();
            return;
        }
        emptyViewBinder.showList();
    }

    @Override
    public void onPlayListChanged() {
        // Each playlist change reloads the list through refreshData.
        refreshData();
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Styles views by their theme tag; returning true marks a tag as handled here, and any
        // other tag falls through to the base class.
        if ("selectAll".equals(tag)) {
            ColorStateList list = theme.getThemeColor() == theme.getThemeColor()
                    ? ColorUtils.createColorStateList(theme.getTextColor(), theme.getSecondaryTextColor())
                    : ColorUtils.createColorStateList(theme.getSecondaryTextColor(), theme.getThemeColor());
            ImageViewCompat.setImageTintList((ImageView) view, list);
            return true;
        }
        if ("deleteButton".equals(tag)) {
            // A tagged view that is not a TextView is left unstyled but still counts as handled,
            // so super never sees that tag.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightTheme() ? -570425344 : -855638017);
                // Light and dark themes get different fixed text and fill colours, and the press
                // colour comes from skin.ColorUtils for the same light or dark flag.
                ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(theme.isLightTheme() ? 218103808 : 234881023,
                        skin.ColorUtils.getPressedColor(theme.isLightTheme()), 1000.0F));
            }
            return true;
        }
        if ("restoreButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(-1);
                // The restore button keeps one fixed text colour for every theme, fills with the
                // theme colour, and always uses the press colour for getPressedColor(false).
                ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(theme.getThemeColor(),
                        skin.ColorUtils.getPressedColor(false), 1000.0F));
            }
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        // Both action buttons act on a new ArrayList built from the adapter's selection, so later
        // selection changes do not alter the list being processed; an empty selection only shows a
        // toast.
        int id = view.getId();
        if (id == R.id.restore_deleted_music) {
            ArrayList list = new ArrayList<>(adapter.getSelected());
            if (list.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
                return;
            }
            restoreMusics(list);
            return;
        }
        if (id == R.id.delete_source_file) {
            ArrayList list = new ArrayList<>(adapter.getSelected());
            if (list.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
                return;
            }
            showDeleteDialog(list);
            return;
        }
        // Ignored while the list is empty; otherwise the icon's selected state flips and the same
        // value selects or clears every row.
        if (id == R.id.main_info_selectall && adapter.getItemCount() != 0) {
            view.setSelected(!view.isSelected());
            adapter.selectAll(view.isSelected());
        }
    }

    @Override
    protected void onDestroy() {
        // Closes dialogs before super.onDestroy runs.
        dismissWaitingDialog();
        super.onDestroy();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Registers the recycler with ThemeApplier under the divider tag once the base theme is
        // applied.
        ThemeManager.getInstance().addStyler(recyclerView, ThemeApplier.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    /**
     * Unchecks select-all and clears every adapter selection; restoreMusics calls it once its
     * write has finished.
     */
    public void clearSelection() {
        selectAllView.setSelected(false);
        adapter.selectAll(false);
    }
}
