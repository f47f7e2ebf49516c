/*
 * Shows the user's playlists in a selectable, drag-sortable list and applies bulk actions to the
 * chosen ones: play, enqueue, add to another playlist, delete and a more popup. start filters the
 * sets and hands them over through DialogDataStore. initViews reads them into allSets and
 * selectedSets, which the adapter shares, and onSaveInstanceState writes both back so a recreated
 * screen gets them again. Play, enqueue and add gather the songs of the selected sets on a
 * background executor through SelectMusicTask, which returns to handleMenuAction on the UI thread.
 * Delete clears the selection after the background delete; add clears it only when the picker
 * returns RESULT_OK under request code 1.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import event.MusicSetRenameEvent;
import event.PlaylistUpdateEvent;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.list.PlaylistSetAdapter;
import cache.AlertDialog;
import cache.AlertDialogWrapper;
import data.BackgroundTask;
import data.MusicDataManager;
import app.common.WidgetUiHelper;
import executor.BackgroundExecutor;
import app.music.DialogFactory;
import app.player4.AudioController;
import skin.Theme;
import app.audioui.RecyclerEmptyModel;
import ui.popup.MusicSetListPopup;
import util.ColorUtils;
import util.DialogDataStore;
import util.DrawableUtils;
import util.MainHandler;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;
import widget.LoadingDialog;
import drag.DragCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * selectedSets is kept as a subset of allSets. Both lists are handed to the adapter as live
 * objects, so every change made to them here is followed by notifyDataSetChanged before it shows.
 */
public class ActivityPlaylistEdit extends BaseActivity implements View.OnClickListener {

    private MusicRecyclerView recyclerView;
    private RecyclerEmptyModel emptyView;
    private PlaylistSetAdapter adapter;
    /**
     * Playlists shown, in display order. The same list object is given to PlaylistSetAdapter, so
     * it is only cleared and refilled, never reassigned.
     */
    private final ArrayList<MusicSet> allSets = new ArrayList<>();
    private Toolbar toolbar;
    private ImageView selectAllImage;
    /**
     * Chosen playlists, shared with the adapter like allSets. Select-all, delete and
     * clearSelection rewrite it in place.
     */
    private final ArrayList<MusicSet> selectedSets = new ArrayList<>();

    private ItemTouchHelper itemTouchHelper;

    /**
     * Keeps only sets whose id is above 1; with ids 1, 4 and 7 the screen gets 4 and 7. If none
     * remain, a toast is shown and the activity is not started.
     */
    public static void start(Context context, List<MusicSet> list) {
        List<MusicSet> arrayList = new ArrayList<MusicSet>();
        for (MusicSet musicSet : list) {
            if (musicSet.getId() > 1) {
                arrayList.add(musicSet);
            }
        }
        if (arrayList.isEmpty()) {
            ToastUtil.show(context, R.string.playlist_is_empty);
            return;
        }
        // Discard any previously stored selection
        DialogDataStore.get("ActivityPlaylistEdit_SetList_Selected", true);
        // initViews reads this list back out of the store under the same key.
        DialogDataStore.put("ActivityPlaylistEdit_SetList", arrayList);
        context.startActivity(new Intent(context, ActivityPlaylistEdit.class));
    }

    private void showLoading() {
        LoadingDialog.show(this, getString(R.string.common_loading));
    }

    /**
     * Called at setup and after a delete, so the empty view replaces the list once the last
     * playlist is gone.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyView.showEmptyView();
        } else {
            emptyView.showList();
        }
    }

    /**
     * Dismisses the dialogs tracked by AlertDialogWrapper; deletePlaylists calls it when the
     * background delete has finished, as the counterpart to showLoading.
     */
    private void hideLoading() {
        AlertDialogWrapper.dismissAll();
    }

    /**
     * Asks for confirmation before deleting. With one playlist selected the message names it; with
     * more it gives the count, so 3 selected uses delete_x_playlists with 3. An empty selection
     * only shows a toast.
     */
    private void deletePlaylists() {
        if (selectedSets.isEmpty()) {
            ToastUtil.show(this, R.string.playlist_is_empty);
            return;
        }
        AlertDialog.AlertDialogBuilder createBuilder = DialogFactory.createAlertBuilder(this);
        createBuilder.title = getString(R.string.delete_playlist);
        if (selectedSets.size() == 1) {
            createBuilder.message = getString(R.string.delete_playlist_x, selectedSets.get(0).getName());
        } else {
            createBuilder.message = getString(R.string.delete_x_playlists, selectedSets.size());
        }
        createBuilder.positiveText = getString(R.string.ok);
        createBuilder.negativeText = getString(R.string.cancel);
        createBuilder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoading();
                // Snapshot taken on the UI thread before the background work, so the delete and
                // the later removal from allSets use the same sets even if the selection changes
                // meanwhile.
                final List<MusicSet> selected = new ArrayList<MusicSet>(selectedSets);
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDataManager.getInstance().deleteMusicSets(selected);
                        // The list and adapter updates are posted back to the main thread, since
                        // allSets backs the adapter and views may only be touched there.
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                selectedSets.clear();
                                allSets.removeAll(selected);
                                adapter.notifyDataSetChanged();
                                updateTitle();
                                updateEmptyState();
                                // Lets other listeners of the audio controller know that the
                                // playlists changed.
                                AudioController.getInstance().notifyListeners(new PlaylistUpdateEvent());
                            }
                        });
                    }
                });
            }
        };
        AlertDialog.show(this, createBuilder);
    }

    /**
     * Reached through ShowSelectedTask with the id of the tapped button and the gathered songs.
     * Play and enqueue show a count toast, hand the songs to AudioController and clear the
     * selection at once. Add opens ActivityPlaylistSelect for request code 1 and keeps the
     * selection until onActivityResult sees RESULT_OK. Any other id does nothing.
     */
    final void handleMenuAction(int menuId, List<Music> musics) {
        switch (menuId) {
            case R.id.main_info_play:
                ToastUtil.show(this, getString(R.string.edit_play_tips, musics.size()));
                AudioController.getInstance().setMusicListAt(musics, 0, 5);
                clearSelection();
                return;
            case R.id.main_info_add:
                ActivityPlaylistSelect.startForResult(this, musics, 1);
                return;
            case R.id.main_info_enqueue:
                ToastUtil.show(this, getString(R.string.enqueue_msg_count, musics.size()));
                AudioController.getInstance().appendMusics(musics);
                clearSelection();
                return;
            default:
                return;
        }
    }

    /**
     * Copies the selection before leaving the UI thread, so the task reads a list that later taps
     * cannot change. The tapped view travels with the task so that its id later picks the action.
     */
    private void addSelectedMusics(View view, boolean addMode) {
        ArrayList<MusicSet> sets = new ArrayList<MusicSet>(selectedSets);
        BackgroundExecutor.getExecutor().execute(new SelectMusicTask(this, (List) sets, addMode, view));
    }

    /**
     * The select-all icon is marked only when something is selected and the selection covers every
     * row: 4 of 4 marks it, but 3 of 4 or 0 of 0 does not. A count of exactly 1 uses the singular
     * title string.
     */
    public void updateTitle() {
        int selectedCount = selectedSets.size();
        selectAllImage.setSelected(!selectedSets.isEmpty() && selectedCount == adapter.getItemCount());
        if (selectedCount == 1) {
            toolbar.setTitle(getString(R.string.playlist_selected, selectedCount));
        } else {
            toolbar.setTitle(getString(R.string.playlists_selected, selectedCount));
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof MusicSetRenameEvent) {
            MusicSet musicSet = ((MusicSetRenameEvent) event).getNewSet();
            Iterator<MusicSet> it = allSets.iterator();
            while (it.hasNext()) {
                MusicSet set = it.next();
                if (set.getId() == musicSet.getId()) {
                    set.setName(musicSet.getName());
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Used after play, enqueue and a successful add. It resets the icon, the list and the title
     * together so they cannot disagree.
     */
    public void clearSelection() {
        selectAllImage.setSelected(false);
        selectedSets.clear();
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        allSets.clear();
        selectedSets.clear();
        List<MusicSet> list = (List) DialogDataStore.get("ActivityPlaylistEdit_SetList", true);
        if (list != null) {
            allSets.addAll(list);
        }
        List<MusicSet> extraList = (List) DialogDataStore.get("ActivityPlaylistEdit_SetList_Selected", true);
        if (extraList != null) {
            selectedSets.addAll(extraList);
        }
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        View inflateLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        // Places select-all at the right edge of the toolbar in LTR layouts.
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // The select-all control is inflated separately and added into the toolbar, since the
        // toolbar layout does not contain it.
        toolbar.addView(inflateLayout, layoutParams);
        selectAllImage = inflateLayout.findViewById(R.id.main_info_selectall);
        selectAllImage.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, 1, false));
        // The touch helper is attached with long-press dragging turned off, so rows move only
        // when a drag starts from their handle.
        DragCallback dragCallback = new DragCallback(null);
        dragCallback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Passes the live allSets and selectedSets lists rather than copies, so changes made here
        // show after a notify.
        adapter = new PlaylistSetAdapter(this, this.recyclerView, this.itemTouchHelper, this.allSets, this.selectedSets);
        recyclerView.setAdapter(adapter);
        emptyView = new RecyclerEmptyModel(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.playlist_is_empty));
        updateEmptyState();
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        // Sets the title and the select-all state from any restored selection.
        updateTitle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_edit;
    }

    @Override
    protected Object loadData(Object param) {
        List<MusicSet> musicSets = MusicDataManager.getInstance().getPlaylists(false);
        HashMap<Integer, MusicSet> hashMap = new HashMap<>();
        for (MusicSet musicSet : musicSets) {
            hashMap.put(musicSet.getId(), musicSet);
        }
        return hashMap;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        HashMap<Integer, MusicSet> map = (HashMap) result;
        for (MusicSet musicSet : allSets) {
            MusicSet musicSet2 = map.get(musicSet.getId());
            if (musicSet2 != null) {
                musicSet.setMusicCount(musicSet2.getMusicCount());
            }
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return WidgetUiHelper.getControlBackgroundColor(this, theme);
    }

    @Override
    public boolean applyTheme(Theme theme, Object key, View view) {
        if ("selectAll".equals(key)) {
            ColorStateList colorStateList;
            // While the accent is still the preset's own color (none chosen), background and text
            // colors are used; a chosen accent marks the selection.
            if (theme.getEffectivePresetColor() == theme.getThemeColor()) {
                colorStateList = ColorUtils.createColorStateList(theme.getBackgroundColor(), theme.getTextColor());
            } else {
                colorStateList = ColorUtils.createColorStateList(theme.getTextColor(), theme.getThemeColor());
            }
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
            return true;
        } else if ("bottomDivider".equals(key)) {
            if (theme.isLightTheme() && !theme.isGradient()) {
                // Only light themes without a gradient get this fixed divider color; otherwise the
                // divider keeps the color it had.
                view.setBackgroundColor(436207616);
            }
            return true;
        } else if ("bottomMenuItem".equals(key)) {
            // Background selector that uses the theme's pressed color for the pressed state.
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getPressedColor()));
            return true;
        } else if ("bottomMenuText".equals(key)) {
            // Text and icons get the same three-color state list, so labels and icons in the
            // bottom menu match.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtils.createColorStateList(theme.getTextColor(), theme.getTextColor(), theme.getBackgroundColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(theme.getTextColor(), theme.getTextColor(), theme.getBackgroundColor()));
            }
            return true;
        } else {
            return super.applyTheme(theme, key, view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the selection as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Request code 1 is the one handleMenuAction passes when it opens the playlist picker.
            clearSelection();
            refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_info_more:
                if (!selectedSets.isEmpty()) {
                    new MusicSetListPopup(this, new ArrayList<MusicSet>(selectedSets)).show(v);
                    return;
                } else {
                    ToastUtil.show(this, R.string.playlist_is_empty);
                    return;
                }
            case R.id.main_info_add:
                addSelectedMusics(v, true);
                return;
            case R.id.main_info_delete:
                deletePlaylists();
                return;
            case R.id.main_info_enqueue:
            case R.id.main_info_play:
                addSelectedMusics(v, false);
                return;
            case R.id.main_info_selectall:
                // The toggled icon decides the new state: when it is selected, the selection holds
                // every set; when it is unselected, the selection stays empty.
                v.setSelected(!v.isSelected());
                selectedSets.clear();
                if (v.isSelected()) {
                    selectedSets.addAll(allSets);
                }
                adapter.notifyDataSetChanged();
                updateTitle();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DialogDataStore.put("ActivityPlaylistEdit_SetList", allSets);
        DialogDataStore.put("ActivityPlaylistEdit_SetList_Selected", selectedSets);
    }
}
