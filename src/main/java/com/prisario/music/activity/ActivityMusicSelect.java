/*
 * Lets the user pick songs from one music set and add them to the set passed in the launch intent,
 * then returns that set to the caller. The screen has two modes, a song list backed by
 * musicAdapter and a folder list backed by folderAdapter, and the mode is simply whichever one
 * currentAdapter points at. refreshData snapshots the mode and sets into a LoadParams for
 * onParamsChanged; loadData turns that, or an AddMusicTask from confirmSelection, into a result,
 * and onDataLoaded applies it to the adapters, spinner, empty view and index bar. refreshList is
 * the common step after any mode or set change: it restyles the screen and then reloads.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.audioui.RecyclerEmptyModel;
import app.common.WidgetUiHelper;
import app.list.FilterableAdapter;
import app.list.MusicSelectAdapter;
import app.list.MusicSetAdapter;
import app.list.OnPositionSelectedListener;
import app.music.MusicPreferences;
import app.music.MusicSetUtil;
import app.music.ToolbarHelper;
import app.player4.AudioController;
import app.theme.TagViewStyler;
import cache.AlertDialogWrapper;
import data.MusicDataManager;
import listener.MusicSetClickListener;
import skin.Theme;
import skin.ThemeManager;
import util.ClickGuard;
import util.DensityUtil;
import util.DrawableUtils;
import util.EditTextLimiter;
import util.KeyboardUtils;
import util.Logger;
import util.ObjectUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ColorUtils;
import util.ViewUtils;
import widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the clear and select-all buttons, its own text
 * watcher for the search box, and the spinner's item listener.
 */
public class ActivityMusicSelect extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
    private EditText searchEdit;
    private ImageView clearButton;
    private ImageView selectAllButton;
    private CustomSpinner spinner;
    private TextView confirmButton;
    private MusicRecyclerView recyclerView;
    private View selectAllGroup;
    private View emptyBanner;
    private RecyclerEmptyModel emptyViewHelper;
    private RecyclerIndexController indexHelper;
    private MusicSelectAdapter musicAdapter;
    private MusicSetAdapter folderAdapter;
    /**
     * Points at either musicAdapter or folderAdapter; isFolderMode compares against it by
     * identity, so assigning this field is how the mode changes, followed by refreshList.
     */
    private FilterableAdapter currentAdapter;
    private MusicSet currentSet; // 当前文件夹
    /**
     * Saved when the menu switches into folder mode and restored when it switches back, so the
     * song list returns to the set that was open before.
     */
    private MusicSet lastMusicSet; // 上一个界面的音乐文件夹
    private MusicSet initialSet; // 初始化的音乐文件夹
    private Toolbar toolbar;
    private MenuItem switchMenuItem;
    private MenuItem sortMenuItem;
    /**
     * Backs the spinner entries one-to-one by index, which is why onItemClick can read the chosen
     * set with the spinner position.
     */
    private final List sets = new ArrayList<>();

    /**
     * Called by musicAdapter after a selection change: syncs the select-all button with whether
     * everything is selected, retitles the toolbar with the count (singular string only for
     * exactly 1), and hides the confirm button when the reported value is 0.
     */
    private final OnPositionSelectedListener selectionListener = new OnPositionSelectedListener() {
        @Override
        public void onPositionSelected(int position) {
            selectAllButton.setSelected(musicAdapter.isAllSelected());
            int selectCount = musicAdapter.getSelectedCount();
            if (selectCount == 1) {
                toolbar.setTitle(getString(R.string.select_music, selectCount));
            } else {
                toolbar.setTitle(getString(R.string.select_musics, selectCount));
            }
            ToolbarHelper.setupToolbar(toolbar);
            ViewUtils.setHidden(confirmButton, position == 0);
        }
    };

    /**
     * Click on a folder row: ClickGuard drops rapid repeat clicks, the clicked set becomes
     * current, and the screen moves to song mode.
     */
    private final MusicSetClickListener musicSetListener = new MusicSetClickListener() {
        public void onMusicSetClick(MusicSet musicSet, View view, int pos) {
            if (ClickGuard.isAllowed()) {
                if (!currentSet.equals(musicSet)) {
                    currentSet = musicSet;
                }
                // Emptied first so the previous set's songs are not shown while refreshList
                // reloads the new set.
                musicAdapter.setSourceData(new ArrayList<>());
                currentAdapter = musicAdapter;
                refreshList();
            }
        }

        @Override
        public void onItemClick(Object item, View view, int pos) {
            onMusicSetClick((MusicSet) item, view, pos);
        }
    };

    /**
     * Snapshot of mode and sets at request time; onDataLoaded compares folderMode with the mode at
     * delivery to drop results that no longer fit.
     */
    private static class LoadParams {
        MusicSet initialSet, currentSet;
        boolean folderMode;


    }

    private static class LoadResult {
        /**
         * In folder mode only allMusics is filled, and it holds the sets of type -6; in song mode
         * the other three are filled instead.
         */
        List sets, allMusics, initialMusics, currentMusics;
    }

    /**
     * Songs to add and the target set; the songs are a copy taken from the adapter's selection.
     */
    private static class AddMusicTask {
        List musics;
        MusicSet targetSet;
    }

    private static class AddMusicResult {
        boolean needRefresh;
    }

    /**
     * The set travels as a parcelable extra under "KEY_MUSIC_SET"; parseIntent reads the same key
     * and onDataLoaded returns the set under it.
     */
    public static void launch(Context context, MusicSet set) {
        Intent intent = new Intent(context, ActivityMusicSelect.class);
        intent.putExtra("KEY_MUSIC_SET", set);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_select;
    }

    @Override
    protected boolean parseIntent(Bundle bundle) {
        // The screen starts on the tracks set, and lastMusicSet aliases it so the first switch
        // back from folder mode has a set to restore.
        currentSet = MusicSetUtil.createTracksSet(this);
        lastMusicSet = currentSet;
        if (getIntent() != null) {
            initialSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        // With no set passed in the extra, the short-circuit returns true without calling the base
        // parseIntent; otherwise the base decides.
        return initialSet == null || super.parseIntent(bundle);
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(root.findViewById(R.id.status_bar_space));
        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_songs);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_music_select);
        switchMenuItem = toolbar.getMenu().findItem(R.id.menu_switch);
        sortMenuItem = toolbar.getMenu().findItem(R.id.menu_sort);
        switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
        toolbar.setOnMenuItemClickListener(item -> {
            if (R.id.menu_switch == item.getItemId()) {
                // Both folder mode and the id -6 song list lead back to the saved song set; any
                // other song list saves its set and opens the folder list.
                if (isFolderMode() || isAllMusicSet()) {
                    currentAdapter = musicAdapter;
                    currentSet = lastMusicSet;
                } else {
                    currentAdapter = folderAdapter;
                    lastMusicSet = currentSet;
                }
                refreshList();
                KeyboardUtils.hideKeyboard(searchEdit, ActivityMusicSelect.this);
            } else if (item.getItemId() == R.id.menu_sort) {
                View view = toolbar.findViewById(item.getItemId());
                if (view != null) {
                    showSortMenu(view);
                }
            }
            return true;
        });
        emptyBanner = root.findViewById(R.id.select_all_banner);
        selectAllGroup = root.findViewById(R.id.select_all_group);
        confirmButton = root.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(v -> {
            if (ClickGuard.isAllowed()) {
                confirmSelection();
            }
        });

        // init music list
        musicAdapter = new MusicSelectAdapter(getLayoutInflater());
        folderAdapter = new MusicSetAdapter(getLayoutInflater());
        currentAdapter = musicAdapter;
        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(currentAdapter);
        musicAdapter.setSelectionListener(selectionListener);
        folderAdapter.setItemClickListener(musicSetListener);
        emptyViewHelper = new RecyclerEmptyModel(recyclerView, root.findViewById(R.id.layout_list_empty));

        // init all select
        selectAllButton = root.findViewById(R.id.main_info_selectall);
        selectAllButton.setOnClickListener(this);

        // init search view
        clearButton = findViewById(R.id.search_edit_clear);
        clearButton.setOnClickListener(this);
        searchEdit = root.findViewById(R.id.search_edit_text);
        EditTextLimiter.setMaxLength(searchEdit, 120);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideKeyboard(searchEdit, ActivityMusicSelect.this);
            }
            return false;
        });

        // init spinner
        spinner = root.findViewById(R.id.main_info_spinner);
        // Built once before any data arrives: with null runtime sets, a non -6 current set gets
        // only the built-in entries until the load supplies the rest.
        updateSpinner(null, currentSet.getId() == -6);
        spinner.setOnItemClickListener(this);

        RecyclerIndexBar indexBar = root.findViewById(R.id.recyclerview_index);
        indexHelper = new RecyclerIndexController(recyclerView, indexBar);
        refreshData();
    }

    @Override
    public void refreshData() {
        LoadParams params = new LoadParams();
        params.folderMode = isFolderMode();
        params.currentSet = currentSet;
        params.initialSet = initialSet;
        onParamsChanged(params);
    }

    @Override
    protected Object loadData(Object param) {
        if (param instanceof LoadParams) {
            LoadParams params = (LoadParams) param;
            LoadResult result = new LoadResult();
            // Folder mode needs only the list of type -6 sets; song mode loads the target's songs,
            // the current set's songs and the sets for the spinner.
            if (params.folderMode) {
                result.allMusics = MusicDataManager.getInstance().getMusicSetsByType(-6);
            } else {
                result.initialMusics = MusicDataManager.getInstance().getMusicList(params.initialSet);
                result.currentMusics = MusicDataManager.getInstance().getMusicList(params.currentSet);
                // The spinner lists the type -6 sets while the id -6 set is current, and playlists
                // otherwise.
                if (params.currentSet.getId() == -6) {
                    result.sets = MusicDataManager.getInstance().getMusicSetsByType(-6);
                } else {
                    result.sets = MusicDataManager.getInstance().getPlaylists(true);
                }
            }
            return result;
        } else if (param instanceof AddMusicTask) {
            AddMusicTask task = (AddMusicTask) param;
            AddMusicResult result = new AddMusicResult();
            MusicDataManager.getInstance().addToPlaylist(task.musics, task.targetSet);
            // When the target set's id is 1, every added song is marked favourite and the updated
            // songs are passed to AudioController.
            if (task.targetSet.getId() == 1) {
                for (Music music : (List<Music>) task.musics) {
                    music.setFavorite(true);
                }
                AudioController.getInstance().updateMusicList(task.musics);
            }
            result.needRefresh = true;
            return result;
        }
        return super.loadData(param);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        if (param instanceof LoadParams) {
            LoadParams loadParams = (LoadParams) param;
            LoadResult loadResult = (LoadResult) result;
            // Results apply only if the mode is unchanged since the request; for example,
            // switching to folders while a song load runs discards that song result.
            if (loadParams.folderMode) {
                if (isFolderMode()) {
                    folderAdapter.setSourceData(loadResult.allMusics);
                    emptyViewHelper.setEmpty(currentAdapter.getItemCount() == 0);
                }
            } else {
                if (!isFolderMode()) {
                    String sort = MusicPreferences.getInstance().getSortStyle(loadParams.currentSet.getId(), true);
                    // Sorted with the stored style for this set, then songs already in the target
                    // set are marked selected, so the add list starts with them ticked.
                    musicAdapter.setSort(loadParams.currentSet.getId(), loadResult.currentMusics, sort);
                    musicAdapter.setSelectedMusics(loadResult.initialMusics);
                    emptyViewHelper.setEmpty(currentAdapter.getItemCount() == 0);
                    ViewUtils.setHidden(selectAllGroup, currentAdapter.getItemCount() == 0);
                    updateSpinner(loadResult.sets, loadParams.currentSet.getId() == -6);
                }
            }
            // Runs for both modes so the index bar always follows the adapter now on screen.
            refreshIndex();
        } else if (param instanceof AddMusicTask) {
            // Closes open dialogs, hands the target set back with RESULT_OK when one was given,
            // finishes the screen and, when needRefresh is set, notifies AudioController.
            AlertDialogWrapper.dismissAll();
            if (initialSet != null) {
                Intent intent = new Intent();
                intent.putExtra("KEY_MUSIC_SET", initialSet);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
            AddMusicResult addMusicResult = (AddMusicResult) result;
            if (addMusicResult.needRefresh) {
                AudioController.getInstance().notifyDataChanged();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A null or empty box filters with "", and the text is lowercased before it reaches the
        // adapter.
        String text = ObjectUtils.isEmpty(editable) ? "" : editable.toString().toLowerCase();
        currentAdapter.filter(text);
        ViewUtils.setHidden(clearButton, TextUtils.isEmpty(editable));
        emptyViewHelper.setEmpty(currentAdapter.getItemCount() == 0);
        ViewUtils.setHidden(selectAllGroup, currentAdapter.getItemCount() == 0);
        refreshIndex();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private boolean isFolderMode() {
        return currentAdapter == folderAdapter;
    }

    private boolean isAllMusicSet() {
        return currentSet != null && currentSet.getId() == -6;
    }

    @Override
    public boolean applyTheme(Theme newTheme, Object tag, View view) {
        // Each tag names a kind of themed view; a handled tag returns true, and unknown tags fall
        // through to the base class.
        if ("selectAll".equals(tag)) {
            // While the accent is still the preset's own colour (none chosen), the selected tint
            // uses the text colour instead of the accent.
            if (newTheme.getEffectivePresetColor() == newTheme.getThemeColor()) {
                int color = WidgetUiHelper.getThemeColor(newTheme.isLightTheme());
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(color, newTheme.getTextColor(), color));
            } else {
                int color = WidgetUiHelper.getThemeColor(newTheme.isLightTheme());
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(color, newTheme.getThemeColor(), color));
            }
            return true;
        } else if ("editTextBackground".equals(tag)) {
            // Rounded 8dp background: a faint black overlay on light themes, a faint white one on
            // dark themes.
            ViewUtils.setBackground(view, DrawableUtils.createRoundedDrawable(DensityUtil.dp2px(view.getContext(), 8.0F), newTheme.isLightTheme() ? 0x14000000 : 0x14ffffff));
            return true;
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(newTheme.getTextColor());
                // The hint uses the text colour at alpha 128 of 255, about half opacity.
                textView.setHintTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(newTheme.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(newTheme.getTextColor()));
            }
            return true;
        } else if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                int color = WidgetUiHelper.getThemeColor(newTheme.isLightTheme());
                // The same three-colour state list as select-all, but always with the theme colour
                // in the middle slot.
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(color, newTheme.getThemeColor(), color));
            }
            return true;
        } else if ("buttonConfirm".equals(tag)) {
            // A radius of 1000 is far larger than the button, which gives fully rounded ends.
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(newTheme.getThemeColor(), 0x33ffffff, 1000.0F));
            return true;
        }
        return super.applyTheme(newTheme, tag, view);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        emptyViewHelper.applyTheme(theme);
        // Registers the recycler with the theme manager under the divider tag so its dividers
        // follow later theme changes.
        ThemeManager.getInstance().addStyler(recyclerView, TagViewStyler.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    private void updateSortVisibility() {
        if (isFolderMode()) {
            sortMenuItem.setVisible(true);
        } else {
            // The folder list always offers the sort item; song lists hide it for the sets with
            // ids -2 and -11.
            boolean visible = !(currentSet.getId() == -2 || currentSet.getId() == -11);
            sortMenuItem.setVisible(visible);
        }
    }

    private void confirmSelection() {
        AddMusicTask addMusicTask = new AddMusicTask();
        // An empty selection only shows a toast and returns before any dialog or task starts.
        if (musicAdapter.getSelectedCount() == 0) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        // Copied into a new list so later changes to the adapter's selection do not alter the
        // task.
        addMusicTask.musics = new ArrayList<>(musicAdapter.getSelected());
        addMusicTask.targetSet = initialSet;
        // The waiting dialog is closed by AlertDialogWrapper.dismissAll in onDataLoaded once the
        // add completes.
        LoadingDialog.show(this, getString(R.string.common_waiting));
        onParamsChanged(addMusicTask);
    }

    /**
     * With spinnerShowAll off, four built-in sets come first, then the runtime sets, minus the
     * target set. For example, three playlists give 4 + 3 = 7 entries, or 6 if the target is among
     * them. The selection stays -1 when currentSet is not in the list.
     */
    private void updateSpinner(List runtimeSets, boolean spinnerShowAll) {
        sets.clear();
        if (spinnerShowAll) {
            if (runtimeSets != null) {
                sets.addAll(runtimeSets);
            }
        } else {
            MusicSet musicSet = MusicSetUtil.createTracksSet(this);
            musicSet.setName(getString(R.string.all_songs));
            sets.add(musicSet);
            sets.add(MusicSetUtil.createRecentPlaySet(this));
            sets.add(MusicSetUtil.createRecentAddSet(this));
            sets.add(MusicSetUtil.createMostPlaySet(this));
            if (runtimeSets != null) {
                sets.addAll(runtimeSets);
            }
            // Removed, by equals, so the target set is never offered as a source for its own
            // songs.
            sets.remove(initialSet);
        }
        int selected = -1;
        String[] items = new String[sets.size()];
        for (int index = 0; index < sets.size(); index++) {
            items[index] = MusicSetUtil.getSetPathName((MusicSet) sets.get(index));
            if (ObjectUtils.equals(currentSet, sets.get(index))) {
                selected = index;
            }
        }
        spinner.setEntries(items);
        spinner.setSelection(selected);
    }

    /**
     * The song list opens the set-pick dialog for the current set; the folder list opens the
     * create-set dialog.
     */
    private void showSortMenu(View view) {
        if (!isFolderMode()) {
            WidgetUiHelper.showMusicSetPickDialog(this, currentSet, view);
        } else {
            WidgetUiHelper.showCreateMusicSetDialog(this, view);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Only the current set changes here; the mode stays as is, and refreshData reloads with
        // the new set.
        currentSet = (MusicSet) sets.get(position);
        updateSortVisibility();
        refreshData();
    }

    @Override
    public void onBackPressed() {
        // Back from the id -6 song list returns to the folder list instead of leaving the screen.
        if (!isFolderMode() && currentSet.getId() == -6) {
            currentAdapter = folderAdapter;
            refreshList();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_edit_clear) {
            searchEdit.setText("");
        } else if (v.getId() == R.id.main_info_selectall) {
            // Toggles the button's own selected state first, then applies that new state to every
            // song in musicAdapter.
            v.setSelected(!v.isSelected());
            musicAdapter.selectAll(v.isSelected());
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are closed before the activity goes away.
        AlertDialogWrapper.dismissAll();
        // indexHelper is null if initViews never ran.
        if (indexHelper != null) {
            indexHelper.release();
        }
        super.onDestroy();
    }

    /**
     * Feeds the index bar the data list of whichever adapter matches the current mode.
     */
    private void refreshIndex() {
        if (isFolderMode()) {
            indexHelper.setData(folderAdapter.getDataList());
        } else {
            indexHelper.setData(musicAdapter.getDataList());
        }
    }

    /**
     * Restyles the screen for the current mode, then reloads; every mode or set change goes
     * through here.
     */
    private void refreshList() {
        if (isFolderMode()) {
            emptyBanner.setVisibility(View.GONE);
            emptyViewHelper.setEmptyImage(R.drawable.folder_empty_image);
            emptyViewHelper.setEmptyText(getString(R.string.folder_is_empty));
        } else {
            emptyBanner.setVisibility(View.VISIBLE);
            emptyViewHelper.setEmptyImage(R.drawable.music_empty_image);
            emptyViewHelper.setEmptyText(getString(R.string.music_empty));
        }
        // The switch icon shows the folder icon only on a song list other than id -6; otherwise it
        // shows the music icon.
        if (!isFolderMode() && !isAllMusicSet()) {
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
        } else {
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_music);
        }
        // Show the current adapter's filter text without triggering the watcher
        searchEdit.removeTextChangedListener(this);
        searchEdit.setText(currentAdapter.getFilterText());
        // Puts the cursor at the end of the restored text.
        searchEdit.setSelection(searchEdit.getText().length());
        searchEdit.addTextChangedListener(this);
        ViewUtils.setHidden(clearButton, TextUtils.isEmpty(searchEdit.getText()));
        if (Logger.enabled && recyclerView.getAdapter() != musicAdapter && recyclerView.getAdapter() != folderAdapter) {
            ToastUtil.show(this, "此处有问题，需要修改");
        }
        // The adapter is reassigned only when it differs from the one the recycler already holds.
        if (recyclerView.getAdapter() != currentAdapter) {
            recyclerView.setAdapter(currentAdapter);
        }
        // The empty view is cleared until the new load reports its item count.
        emptyViewHelper.setEmpty(false);
        updateSortVisibility();
        refreshData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing window focus also hides the keyboard.
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard(searchEdit, this);
        }
    }
}
