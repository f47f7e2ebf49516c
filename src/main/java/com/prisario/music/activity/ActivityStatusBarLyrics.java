/*
 * A settings screen for the status-bar lyric overlay. Each control writes its change straight to
 * the StatusBarLyricManager singleton and reads values back from the StatusBarLyricSettings object
 * fetched once in initViews. Seek bars turn progress into a ratio of their max, and syncViews
 * turns the stored ratios back into progress. The list dialogs map a chosen row to a gravity or
 * content code. Turning the overlay on needs the float-window permission: the click handler
 * requests it with code 12305, onRestart finishes the switch-on if it was granted, and onResume
 * switches the overlay off if the permission is gone.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.SeekBar;

import app.list.ColorAdapter;
import app.music.DialogFactory;
import app.music.ToolbarHelper;
import cache.AlertDialog;
import cache.AlertDialogWrapper;
import cache.ListDialog;
import lyric.StatusBarLyricManager;
import lyric.StatusBarLyricSettings;
import permission.FloatWindowPermission;
import skin.Theme;
import skin.ThemeManager;
import util.ArrayUtils;
import util.DensityUtil;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ViewUtils;
import decoration.SpaceItemDecoration;

import java.util.ArrayList;

/**
 * 状态栏歌词设置界面
 */
public class ActivityStatusBarLyrics extends BaseActivity implements SeekBar.SeekBarListener {
    /**
     * Opens this screen with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityStatusBarLyrics.class));
    }

    private ScrollView settingScrollView;
    private Toolbar toolbar;

    private ViewGroup firstContainer;
    private ViewGroup secondContainer;
    private ViewGroup thirdContainer;
    private PreferenceItemView enablePref;
    private PreferenceItemView clickablePref;
    private PreferenceItemView gravityPref;
    private PreferenceItemView contentPref;
    private SeekBar xSeek;
    private SeekBar ySeek;
    private SeekBar widthSeek;
    private SeekBar fontSizeSeek;
    private SeekBar alphaSeek;
    private RecyclerView colorList;

    private StatusBarLyricSettings settings;
    private LinearLayoutManager linearLayoutManager;
    private ColorAdapter colorAdapter;

    /**
     * Palette for the colour row. The array is static and shared, and initViews overwrites index 0
     * with the current theme colour, so that entry changes whenever this screen is built under
     * another theme.
     */
    public static final int[] COLORS = new int[]{Color.BLUE, 0xff00c535, 0xff026fc4, 0xff3e6bff, 0xff9153ff, 0xffe9a900, 0xfff33a00, 0xffff1181, 0xffe30000, Color.BLACK};

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_reset) {
                showResetDialog();
            }
            return false;
        });

        settingScrollView = findViewById(R.id.setting_scroll_view);

        // The listeners below keep reading this same settings object after they call the manager,
        // for example to toggle from the current value.
        settings = StatusBarLyricManager.getInstance().getSettings();
        firstContainer = findViewById(R.id.preference_sbar_lyric_container_1);
        secondContainer = findViewById(R.id.preference_sbar_lyric_container_2);
        thirdContainer = findViewById(R.id.preference_sbar_lyric_container_3);
        enablePref = findViewById(R.id.preference_sbar_lyric_enable);
        clickablePref = findViewById(R.id.preference_sbar_lyric_clickable);
        gravityPref = findViewById(R.id.preference_sbar_lyric_gravity);
        contentPref = findViewById(R.id.preference_sbar_lyric_content);

        clickablePref.setSelected(settings.isClickable());
        // Toggles from the stored value, then reads the stored value back to set the switch.
        clickablePref.setOnClickListener(v -> {
            StatusBarLyricManager.getInstance().setClickable(!settings.isClickable());
            clickablePref.setSelected(settings.isClickable());
        });
        enablePref.setOnClickListener(v -> {
            // A switch-on without the permission only starts the permission request and returns,
            // leaving the state as it was. onRestart completes the change under the same request
            // code 12305.
            boolean enabled = !settings.isEnabled();
            if (enabled && !FloatWindowPermission.hasPermission(ActivityStatusBarLyrics.this)) {
                FloatWindowPermission.requestPermission(ActivityStatusBarLyrics.this, getResources().getString(R.string.float_window_permission_tip), 12305);
                return;
            }
            applyEnabledState(enabled);
            StatusBarLyricManager.getInstance().setEnabled(enabled);
        });
        // The preference view's own change callback also goes to the manager, passing the new
        // value as the view reports it.
        clickablePref.setOnPreferenceChangedListener((preferenceView, newValue) -> StatusBarLyricManager.getInstance().setClickable(newValue));
        updateGravityTips(settings.getGravity());
        gravityPref.setOnClickListener(v -> showGravityDialog());
        updateContentTips(settings.getContentType());
        contentPref.setOnClickListener(v -> showContentDialog());

        xSeek = findViewById(R.id.sbar_lyric_x_seek);
        xSeek.setOnSeekBarChangeListener(this);
        ySeek = findViewById(R.id.sbar_lyric_y_seek);
        ySeek.setOnSeekBarChangeListener(this);
        widthSeek = findViewById(R.id.sbar_lyric_width_seek);
        widthSeek.setOnSeekBarChangeListener(this);
        fontSizeSeek = findViewById(R.id.sbar_lyric_font_size_seek);
        fontSizeSeek.setOnSeekBarChangeListener(this);
        alphaSeek = findViewById(R.id.sbar_lyric_alpha_seek);
        alphaSeek.setOnSeekBarChangeListener(this);
        colorList = findViewById(R.id.sbar_lyric_color_list);

        // Swatches run in one horizontal row. The layout manager is kept so syncViews can scroll
        // to the stored colour.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(linearLayoutManager);
        // 第一个颜色跟随当前主题色
        COLORS[0] = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        colorAdapter = new ColorAdapter(this, COLORS);
        colorList.setAdapter(colorAdapter);
        colorList.setHasFixedSize(true);
        // Adds 8dp of horizontal spacing between swatches.
        colorList.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 8.0f), 0));
        // The item is a boxed colour from COLORS. It is saved through the manager and then
        // highlighted in the adapter.
        colorAdapter.setOnItemClickListener((item, itemView, position) -> {
            StatusBarLyricManager.getInstance().setColor((Integer) item);
            colorAdapter.setSelectedColor((Integer) item);
        });

        // Runs after the adapter is built, since syncViews selects a colour in it.
        applyEnabledState(settings.isEnabled());
        syncViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_status_bar_lyrics;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Keeps the scroll view from taking touches while a bar is dragged, and lets it again
        // when the drag ends.
        settingScrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        settingScrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are written back. The setProgress calls in syncViews and
        // onConfigurationChanged report fromUser as false, so they don't send values back to the
        // manager.
        if (fromUser) {
            // Float division keeps the fraction: progress 50 on a bar with max 200 gives 0.25.
            // Integer division would give 0.
            float ratio = ((float) progress) / seekBar.getMax();
            if (seekBar == xSeek) {
                StatusBarLyricManager.getInstance().setX(ratio);
            } else if (seekBar == ySeek) {
                StatusBarLyricManager.getInstance().setY(ratio);
            } else if (seekBar == widthSeek) {
                StatusBarLyricManager.getInstance().setWidth(ratio);
            } else if (seekBar == fontSizeSeek) {
                StatusBarLyricManager.getInstance().setFontSize(ratio);
            } else if (seekBar == alphaSeek) {
                StatusBarLyricManager.getInstance().setAlpha(ratio);
            }
        }
    }

    /**
     * The enable switch itself stays active so it can be turned back on. Every other child of the
     * first container, and the second and third containers as wholes, get the dimmed or normal
     * look. While the overlay is off the toolbar menu items are hidden. When it is on, the toolbar
     * theme is reapplied after the items are shown again.
     */
    private void applyEnabledState(boolean enabled) {
        enablePref.setSelected(enabled);
        for (int i = 0; i < firstContainer.getChildCount(); i++) {
            View child = firstContainer.getChildAt(i);
            if (child != enablePref) ViewUtils.setEnabledAlpha(child, enabled);
        }
        ViewUtils.setEnabledAlpha(secondContainer, enabled);
        ViewUtils.setEnabledAlpha(thirdContainer, enabled);

        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            toolbar.getMenu().getItem(i).setVisible(enabled);
        }
        if (enabled) ToolbarHelper.applyTheme(toolbar, ThemeManager.getInstance().getCurrentTheme());
    }

    /**
     * Any gravity other than CENTER, including START | CENTER_VERTICAL, shows the left label.
     */
    private void updateGravityTips(int gravity) {
        gravityPref.setTips(gravity == Gravity.CENTER ? R.string.sbar_lyric_gravity_center : R.string.sbar_lyric_gravity_left);
    }

    /**
     * Content code 0 means lyric, and any other value shows the title label.
     */
    private void updateContentTips(int content) {
        contentPref.setTips(content == 0 ? R.string.sbar_lyric_content_lyric : R.string.sbar_lyric_content_title);
    }

    /**
     * The inverse of onProgressChanged, with the result truncated: a stored ratio of 0.25 on a max
     * of 200 sets progress 50. Called at start-up and after a reset. It covers only the seek bars
     * and the colour selection.
     */
    private void syncViews() {
        xSeek.setProgress((int) (settings.getX() * xSeek.getMax()));
        ySeek.setProgress((int) (settings.getY() * ySeek.getMax()));
        widthSeek.setProgress((int) (settings.getWidth() * widthSeek.getMax()));
        fontSizeSeek.setProgress((int) (settings.getFontSize() * fontSizeSeek.getMax()));
        alphaSeek.setProgress((int) (settings.getAlpha() * alphaSeek.getMax()));
        colorAdapter.setSelectedColor(settings.getColor());
        // The row scrolls only if the stored colour is one of COLORS; a colour not in the palette
        // leaves the row where it is. The scroll is posted, so it runs after the current setup
        // work on the main thread.
        final int colorIndex = ArrayUtils.indexOf(COLORS, settings.getColor());
        if (colorIndex >= 0) {
            colorList.post(new Runnable() {
                @Override
                public void run() {
                    linearLayoutManager.scrollToPositionWithOffset(colorIndex, 0);
                }
            });
        }
    }

    private void showContentDialog() {
        ListDialog.Builder dialog = DialogFactory.createListBuilder(this);
        dialog.title = getString(R.string.sbar_lyric_content);
        dialog.items = new ArrayList<>();
        dialog.items.add(getString(R.string.sbar_lyric_content_title));
        dialog.items.add(getString(R.string.sbar_lyric_content_lyric));
        // Rows are title first and lyric second, the reverse of the codes: code 0 (lyric) checks
        // row 1, and any other code checks row 0.
        dialog.checkedIndex = settings.getContentType() == 0 ? 1 : 0;
        dialog.itemClickListener = (AdapterView<?> adapterView, View view, int position, long id) -> {
            AlertDialogWrapper.dismissAll();
            // Maps back the other way: row 1 gives code 0 and row 0 gives code 1.
            final int content = position == 1 ? 0 : 1;
            StatusBarLyricManager.getInstance().setContentType(content);
            updateContentTips(content);
        };
        ListDialog.show(this, dialog);
    }

    private void showGravityDialog() {
        ListDialog.Builder dialog = DialogFactory.createListBuilder(this);
        dialog.title = getString(R.string.sbar_lyric_gravity);
        dialog.items = new ArrayList<>();
        dialog.items.add(getString(R.string.sbar_lyric_gravity_left));
        dialog.items.add(getString(R.string.sbar_lyric_gravity_center));
        // Row 0 is left and row 1 is center. Any stored gravity other than CENTER checks row 0.
        dialog.checkedIndex = settings.getGravity() == Gravity.CENTER ? 1 : 0;
        dialog.itemClickListener = (AdapterView<?> adapterView, View view, int position, long id) -> {
            AlertDialogWrapper.dismissAll();
            // Left is stored as START | CENTER_VERTICAL, which updateGravityTips and this dialog
            // both treat as not CENTER.
            final int gravity = position == 0 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER;
            StatusBarLyricManager.getInstance().setGravity(gravity);
            updateGravityTips(gravity);
        };
        ListDialog.show(this, dialog);
    }

    private void showResetDialog() {
        AlertDialog.AlertDialogBuilder dialog = DialogFactory.createAlertBuilder(this);
        dialog.title = getString(R.string.sbar_lyric_reset);
        dialog.message = getString(R.string.sbar_lyric_reset_msg);
        dialog.positiveText = getString(R.string.confirm);
        dialog.negativeText = getString(R.string.cancel);
        // On confirm, closes the dialogs, resets the stored settings and reloads the seek bars and
        // colour from them.
        dialog.positiveListener = (DialogInterface.OnClickListener) (dialog1, which) -> {
            AlertDialogWrapper.dismissAll();
            StatusBarLyricManager.getInstance().reset();
            syncViews();
        };
        AlertDialog.show(this, dialog);
    }

    @Override
    public boolean applyTheme(Theme theme, Object type, View view) {
        if ("seekBar".equals(type)) {
            int radius = DensityUtil.dp2px(view.getContext(), 3);
            int thumbColor = theme.getThemeColor();
            int trackColor = theme.isLightTheme() ? 0x1a000000 : 0x26ffffff;
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(thumbColor);
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(trackColor, thumbColor, radius));
            return true;
        } else if ("settingContent".equals(type)) {
            if (theme.isLightTheme()) {
                view.setBackgroundColor(0xfff5f5f5);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            return true;
        } else if ("settingGroup".equals(type)) {
            int radius = DensityUtil.dp2px(view.getContext(), 6);
            int color = theme.isLightTheme() ? Color.WHITE : 0x0fffffff;
            ViewUtils.setBackground(view, DrawableUtils.createRoundedDrawable(radius, color));
            return true;
        }
        return super.applyTheme(theme, type, view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the vertical-position bar is set again from its stored ratio, and only once the
        // view exists.
        if (ySeek != null) ySeek.setProgress((int) (settings.getY() * ySeek.getMax()));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back, for example from the permission screen. If request 12305
        // succeeded, it takes the same switch-on steps as the enable click.
        FloatWindowPermission.checkPermissionResult(ActivityStatusBarLyrics.this, 12305, success -> {
            if (success) {
                applyEnabledState(true);
                StatusBarLyricManager.getInstance().setEnabled(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the stored state says enabled but the permission is now missing, both the view and
        // the manager are switched off, so the screen never shows an overlay as on when it cannot
        // be drawn.
        if (settings.isEnabled() && !FloatWindowPermission.hasPermission(ActivityStatusBarLyrics.this)) {
            applyEnabledState(false);
            StatusBarLyricManager.getInstance().setEnabled(false);
        }
    }
}
