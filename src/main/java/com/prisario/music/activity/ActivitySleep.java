/*
 * Lets the user choose a sleep timer: off, a preset of 10, 20, 30, 60 or 90 minutes, or a typed
 * custom minute count. It also sets the action taken when the timer ends and toggles a stored
 * timer-after-play flag. The choice lives in selectedMinutes and the selected state of the check
 * images, and it is applied only when back is pressed: confirmTimer then starts or cancels the
 * shared SleepTimer and closes the screen. While alive, the activity listens to SleepTimer and
 * resets its selection when the timer switches off. timerEnabled records whether the user touched
 * the selection at all, so leaving untouched keeps the running timer as it is.
 */
package com.prisario.music.activity;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import cache.AlertDialogWrapper;
import cache.ListDialog;
import app.music.DialogFactory;
import app.music.MusicPreferences;
import app.player4.AudioController;
import player.SleepTimer;
import skin.Theme;
import skin.ThemeManager;
import app.sleep.StopAfterFormatter;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ActivitySleep extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener, SleepTimer.PlayerListener {

    private ImageView checkClose;
    private ImageView check10;
    private ImageView check20;
    private ImageView check30;
    private ImageView check60;
    private ImageView check90;
    private ImageView checkCustom;
    private EditText customEdit;
    private TextView operationText;
    private ImageView stopCheckbox;

    /**
     * Set just before this screen calls notifyChanged itself, so the next onTimerChanged call is
     * skipped once and does not reset the selection.
     */
    private boolean ignoreNextChange;

    /**
     * Minutes of the chosen preset, where 0 means off. It starts as the running timer's minutes; a
     * custom value is read from customEdit in confirmTimer, not from here.
     */
    private int selectedMinutes;
    /**
     * Stays false until the user taps a timer row or edits the custom text; while false,
     * confirmTimer leaves SleepTimer untouched.
     */
    private boolean timerEnabled;

    private void clearSelection() {
        checkClose.setSelected(false);
        check10.setSelected(false);
        check20.setSelected(false);
        check30.setSelected(false);
        check60.setSelected(false);
        check90.setSelected(false);
        checkCustom.setSelected(false);
    }

    /**
     * radius is in pixels; applyTheme passes 4dp converted with dp2px.
     */
    private Drawable createRoundDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * For the custom row, the text is parsed. A non-number such as "abc" throws, becomes 0, shows
     * input_error and returns without closing, so the user can correct it. For a preset, 0 cancels
     * the timer with a toast, and any other value starts it in minutes. Every path except that
     * early return ends the activity.
     */
    private void confirmTimer() {
        if (timerEnabled) {
            int minutes;
            if (checkCustom.isSelected()) {
                try {
                    minutes = Integer.parseInt(customEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    minutes = 0;
                }

                if (minutes == 0) {
                    ToastUtil.show(this, R.string.input_error);
                    return;
                }
            } else {
                minutes = selectedMinutes;
            }
            if (minutes == 0) {
                SleepTimer.getInstance().cancel();
                ToastUtil.show(this, R.string.sleep_timer_canceled);
            } else {
                SleepTimer.getInstance().start(this, minutes, TimeUnit.MINUTES, new StopAfterFormatter());
            }
        }
        AndroidUtil.end(this);
    }

    /**
     * Marks one row from selectedMinutes. Zero or negative marks off and the five preset values
     * mark their rows; anything else, such as 45 from a custom timer, marks the custom row.
     */
    private void updateSelection() {
        clearSelection();
        if (selectedMinutes <= 0) {
            checkClose.setSelected(true);
        } else if (selectedMinutes == 10) {
            check10.setSelected(true);
        } else if (selectedMinutes == 20) {
            check20.setSelected(true);
        } else if (selectedMinutes == 30) {
            check30.setSelected(true);
        } else if (selectedMinutes == 60) {
            check60.setSelected(true);
        } else if (selectedMinutes == 90) {
            check90.setSelected(true);
        } else {
            checkCustom.setSelected(true);
        }
    }

    private void updateOperationText() {
        int operation = MusicPreferences.getInstance().getAfterTimerOperation();
        // Index 0 shows stop playing and any other index shows exit player, matching the item
        // order in showOperationDialog.
        if (operation == 0) {
            operationText.setText(R.string.sleep_stop_playing);
        } else {
            operationText.setText(R.string.sleep_exit_player);
        }
    }

    private void selectCustom() {
        clearSelection();
        checkCustom.setSelected(true);
    }

    private void showOperationDialog() {
        // Item order must match the stored preference: position 0 is stop playing and 1 is exit
        // player, and the tapped position is saved unchanged.
        List<String> list = new ArrayList<>(2);
        list.add(getString(R.string.sleep_stop_playing));
        list.add(getString(R.string.sleep_exit_player));
        ListDialog.Builder builder = DialogFactory.createListBuilder(this);
        builder.items = list;
        builder.checkedIndex = MusicPreferences.getInstance().getAfterTimerOperation();
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                AlertDialogWrapper.dismissAll();
                MusicPreferences.getInstance().setAfterTimerOperation(position);
                updateOperationText();
                // Set before notifyChanged so this screen's own listener ignores the notification
                // it triggers.
                ignoreNextChange = true;
                SleepTimer.getInstance().notifyChanged();
            }
        };
        ListDialog.show(this, builder);
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        // Seeded from the running timer so the current choice shows, while timerEnabled stays
        // false until the user acts.
        selectedMinutes = SleepTimer.getInstance().getMinutes();

        StatusBarUtil.applyStatusBarHeight(root.findViewById(R.id.status_bar_space));
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.sleep_timer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View sleepItem = findViewById(R.id.sleep_item_close);
        checkClose = sleepItem.findViewById(R.id.sleep_item_close_check);
        sleepItem.setOnClickListener(this);

        sleepItem = findViewById(R.id.sleep_item_10);
        check10 = sleepItem.findViewById(R.id.sleep_item_10_check);
        sleepItem.setOnClickListener(this);

        sleepItem = findViewById(R.id.sleep_item_20);
        check20 = sleepItem.findViewById(R.id.sleep_item_20_check);
        sleepItem.setOnClickListener(this);

        sleepItem = findViewById(R.id.sleep_item_30);
        check30 = sleepItem.findViewById(R.id.sleep_item_30_check);
        sleepItem.setOnClickListener(this);

        sleepItem = findViewById(R.id.sleep_item_60);
        check60 = sleepItem.findViewById(R.id.sleep_item_60_check);
        sleepItem.setOnClickListener(this);

        sleepItem = findViewById(R.id.sleep_item_90);
        check90 = sleepItem.findViewById(R.id.sleep_item_90_check);
        sleepItem.setOnClickListener(this);

        sleepItem = findViewById(R.id.sleep_item_custom);
        checkCustom = sleepItem.findViewById(R.id.sleep_item_custom_check);
        customEdit = sleepItem.findViewById(R.id.sleep_item_custom_edit);
        sleepItem.setOnClickListener(this);
        customEdit.setOnFocusChangeListener(this);

        updateSelection();
        // Writes the value into the edit before the text watcher is attached; otherwise this
        // setText would fire onTextChanged and set timerEnabled without user input.
        if (checkCustom.isSelected()) {
            customEdit.setText(String.valueOf(selectedMinutes));
        }
        customEdit.addTextChangedListener(this);
        // Alpha 76 out of 255 (about 30%) of the theme colour is used for the text selection
        // highlight.
        customEdit.setHighlightColor(ColorUtils.setAlphaComponent(ThemeManager.getInstance().getCurrentTheme().getThemeColor(), 76));

        findViewById(R.id.sleep_item_operation_1).setOnClickListener(this);
        findViewById(R.id.sleep_item_operation_2).setOnClickListener(this);
        operationText = findViewById(R.id.sleep_item_operation_text);
        stopCheckbox = findViewById(R.id.checkbox);
        updateOperationText();
        stopCheckbox.setSelected(MusicPreferences.getInstance().isTimerAfterPlay());

        // Registered here and removed in onDestroy, so the timer holds no listener for a destroyed
        // screen.
        SleepTimer.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    public void onTimerChanged(int state, long value) {
        // Only STATE_OFF changes the screen. setText(15) fires onTextChanged, which selects custom
        // and sets timerEnabled to true. The two lines after it then set timerEnabled back to
        // false and mark the off row, so their order after setText matters.
        if (ignoreNextChange) {
            ignoreNextChange = false;
            return;
        }
        if (state == SleepTimer.STATE_OFF) {
            selectedMinutes = 0;
            customEdit.setText(String.valueOf(15));
            timerEnabled = false;
            updateSelection();
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object item, View view) {
        // Handles only the two tags used by this layout, returning true for them and false for any
        // other item.
        if ("sleepContent".equals(item)) {
            ViewUtils.setBackground(view, createRoundDrawable(234881023, DensityUtil.dp2px(this, 4f)));
            return true;
        }
        if ("sleepEditText".equals(item)) {
            EditText ed = (EditText) view;
            ed.setTextColor(0xFFFFFFFF);
            ed.setHintTextColor(0x8AFFFFFF);
            view.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 1));
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back, including the toolbar navigation that calls this method, applies the choice
        // instead of simply closing; an invalid custom entry keeps the screen open.
        confirmTimer();
    }

    @Override
    public void onClick(View v) {
        // Every timer row sets timerEnabled. The custom row leaves selectedMinutes unchanged
        // because confirmTimer reads the edit text instead. The second operation row toggles the
        // stored flag, and turning it off also cancels the sleep timer on the AudioController.
        switch (v.getId()) {
            case R.id.sleep_item_10:
                timerEnabled = true;
                selectedMinutes = 10;
                updateSelection();
                break;
            case R.id.sleep_item_20:
                timerEnabled = true;
                selectedMinutes = 20;
                updateSelection();
                break;
            case R.id.sleep_item_30:
                timerEnabled = true;
                selectedMinutes = 30;
                updateSelection();
                break;
            case R.id.sleep_item_60:
                timerEnabled = true;
                selectedMinutes = 60;
                updateSelection();
                break;
            case R.id.sleep_item_90:
                timerEnabled = true;
                selectedMinutes = 90;
                updateSelection();
                break;
            case R.id.sleep_item_close:
                timerEnabled = true;
                selectedMinutes = 0;
                updateSelection();
                break;
            case R.id.sleep_item_custom:
                timerEnabled = true;
                selectCustom();
                break;
            case R.id.sleep_item_operation_1:
                showOperationDialog();
                break;
            case R.id.sleep_item_operation_2:
                boolean check = stopCheckbox.isSelected();
                check = !check;
                stopCheckbox.setSelected(check);
                MusicPreferences.getInstance().setTimerAfterPlay(check);
                if (!check) {
                    AudioController.getInstance().cancelSleepTimer();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        SleepTimer.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Loads a fresh drawable on every focus change; a focused field is tinted with the theme
        // colour, and an unfocused one has its filter cleared.
        int skinColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        Drawable drawable = getResources().getDrawable(R.drawable.dialog_edit_selector);
        drawable.setColorFilter(hasFocus ? new LightingColorFilter(skinColor, 1) : null);
        customEdit.setBackgroundDrawable(drawable);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any change once the listener is attached, typed or set by code, selects the custom row
        // and marks the timer as chosen.
        selectCustom();
        if (!timerEnabled) {
            timerEnabled = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
