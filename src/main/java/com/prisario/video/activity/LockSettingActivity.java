/*
 * Sets a new lock, either a pattern or a number code, by asking for it twice and saving it only
 * when both entries match. Both lock views report finished input to onComplete, which uses step to
 * tell the first entry from the confirmation. The operation type from the Intent chooses the
 * starting mode, whether the user can switch modes, and the toolbar title. A shake animation marks
 * a bad entry, blocks input while it runs, and clears it afterwards. A successful save returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ezmusicplayer.demo.R;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.view.NumberLockView;
import com.prisario.video.view.NumberPwdView;
import com.prisario.video.view.PatternLockView;
import com.lb.library.AndroidUtil;

import lock.PatternListener;
import skin.ThemeManager;
import app.storage.VideoPreferences;
import app.ui.SleepTimer;
import util.StatusBarUtil;

public class LockSettingActivity extends VideoBaseActivity implements View.OnClickListener, PatternListener, NumberLockView.NumberLockListener {

    private TextView tipView;
    private PatternLockView patternLockView;
    private NumberLockView numberLockView;
    private NumberPwdView numberPwdView;

    private TranslateAnimation shakeAnimation;
    /**
     * Keeps the first entry until the confirmation either matches it or replaces it.
     */
    private String firstInput;
    private boolean patternMode = true;
    private View patternStyleLayout, numberStyleLayout;

    private int operationType = 0;
    /**
     * 0 means the first entry is expected and 1 means the confirmation is expected;
     * updateViewState resets it to 0.
     */
    private int step = 0;
    private Toolbar toolbar;

    @Override
    public void onPatternTooShort(int count) {
        // Only patterns with fewer than 4 points get the warning and the shake.
        if (count < 4) {
            tipView.setText(R.string.video_least_draw_four_point);
            tipView.setTextColor(Color.RED);
            tipView.startAnimation(shakeAnimation);
        }
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.video_private_video);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtil.end(LockSettingActivity.this);
            }
        });
        tipView = findViewById(R.id.password_tip_view);
        patternLockView = findViewById(R.id.pattern_lock);
        patternLockView.setOnCompleteListener(this);
        numberPwdView = findViewById(R.id.number_lock_pwd_view);
        numberLockView = findViewById(R.id.number_lock_view);
        // Links the dot indicator to the keypad so it can follow the number of digits typed.
        numberPwdView.setLockView(numberLockView);
        numberLockView.setOnCompleteListener(this);

        patternStyleLayout = findViewById(R.id.pattern_lock_style_layout);
        numberStyleLayout = findViewById(R.id.number_lock_style_layout);
        patternStyleLayout.setOnClickListener(this);
        numberStyleLayout.setOnClickListener(this);
        // The animation must exist before any completion or short-pattern callback can start it.
        initShakeAnimation();

        Intent intent = getIntent();
        if (intent != null) {
            operationType = getIntent().getIntExtra("key_operation_type", 0);
        }
        // 0 and 3 start with the pattern lock, 2 with the number lock, 1 keeps the saved lock type
        if (operationType == 0) {
            patternMode = true;
        } else if (operationType == 1) {
            patternMode = VideoPreferences.getInstance().isSafeLockType();
        } else if (operationType == 3) {
            patternMode = true;
        } else if (operationType == 2) {
            patternMode = false;
        }
        updateViewState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_lock_setting;
    }

    @Override
    public void onInputCountChanged(int i) {
        // Mirrors the digit count on the indicator view.
        numberPwdView.setInputCount(i);
    }

    @Override
    public void onComplete(String result) {
        // Example: a first entry of "1234" is stored and step becomes 1; a second "1234" saves it,
        // while "1243" sends step back to 0, so both entries must be made again.
        if (step == 0) {
            firstInput = result;
            if (patternMode) {
                patternLockView.reset();
                tipView.setText(R.string.video_lock_confirm_pattern);
            } else {
                numberPwdView.clearInput();
                tipView.setText(R.string.video_lock_confirm_password);
            }
            step = 1;
        } else if (step == 1) {
            if (result.equals(firstInput)) {
                if (patternMode) {
                    patternLockView.reset();
                } else {
                    numberPwdView.clearInput();
                }
                saveLockAndFinish();
            } else {
                step = 0;
                tipView.setText(patternMode ? R.string.video_pattern_not_match : R.string.video_password_not_match);
                tipView.setTextColor(Color.RED);
                tipView.startAnimation(shakeAnimation);
            }
        }
    }

    @Override
    public void onInputStart() {
        // Starting new input restores the normal prompt and text colour after an error message.
        tipView.setText(patternMode ? R.string.video_lock_check_pattern : R.string.video_lock_check_password);
        tipView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.pattern_lock_style_layout) {
            patternMode = true;
            updateViewState();
        } else if (id == R.id.number_lock_style_layout) {
            patternMode = false;
            updateViewState();
        }
    }

    /**
     * Any mode switch discards a half-finished entry, because step goes back to 0 and both inputs
     * are cleared.
     */
    public void updateViewState() {
        step = 0;
        patternLockView.reset();
        patternLockView.setInputEnabled(true);
        numberPwdView.clearInput();
        tipView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
        if (patternMode) {
            tipView.setText(R.string.video_lock_check_pattern);
            patternLockView.setVisibility(View.VISIBLE);
            numberPwdView.setVisibility(View.INVISIBLE);
            numberLockView.setVisibility(View.INVISIBLE);
            patternStyleLayout.setVisibility(View.GONE);
            numberStyleLayout.setVisibility(View.VISIBLE);
        } else {
            tipView.setText(R.string.video_lock_check_password);
            patternLockView.setVisibility(View.INVISIBLE);
            numberPwdView.setVisibility(View.VISIBLE);
            numberLockView.setVisibility(View.VISIBLE);
            patternStyleLayout.setVisibility(View.VISIBLE);
            numberStyleLayout.setVisibility(View.GONE);
        }
        // Types 2 and 3 hide both switch buttons, so the mode stays fixed; INVISIBLE keeps their
        // space in the layout.
        if (operationType == 3 || operationType == 2) {
            patternStyleLayout.setVisibility(View.INVISIBLE);
            numberStyleLayout.setVisibility(View.INVISIBLE);
        }
        if (operationType == 1) {
            toolbar.setTitle(R.string.video_update_password);
        } else {
            toolbar.setTitle(R.string.video_private_video);
        }
    }

    /**
     * The code is stored under the key for the current mode, and the mode is saved as the lock
     * type, so later checks know which one to compare.
     */
    private void saveLockAndFinish() {
        if (patternMode) {
            VideoPreferences.getInstance().setSafePatternPassword(firstInput);
        } else {
            VideoPreferences.getInstance().setSafeNumberPassword(firstInput);
        }
        VideoPreferences.getInstance().setSafeLockType(patternMode);
        SleepTimer.getInstance().reset();
        // The caller gets RESULT_OK only on this path; leaving through the toolbar does not set a
        // result here.
        setResult(Activity.RESULT_OK);
        AndroidUtil.end(this);
    }

    private void initShakeAnimation() {
        // A horizontal shake of 3 px each way, lasting 600 ms, with the interpolator running 3
        // cycles.
        shakeAnimation = new TranslateAnimation(-3.0f, 3.0f, 0.0f, 0.0f);
        shakeAnimation.setDuration(600L);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setInterpolator(new CycleInterpolator(3.0f));
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Input is blocked while the shake runs, so a new entry cannot start during the
                // error display.
                if (patternMode) {
                    patternLockView.showError();
                    patternLockView.setInputEnabled(false);
                } else {
                    numberLockView.clearInput();
                    numberLockView.setCanClick(false);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the shake ends, the pattern is cleared and input is enabled again, ready
                // for a fresh first entry.
                if (patternMode) {
                    patternLockView.reset();
                    patternLockView.setInputEnabled(true);
                } else {
                    numberPwdView.clearInput();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * Launched for a result; the caller reads RESULT_OK under its own request code.
     */
    public static void start(Activity activity, int operationType, int requestCode) {
        Intent intent = new Intent(activity, LockSettingActivity.class);
        intent.putExtra("key_operation_type", operationType);
        activity.startActivityForResult(intent, requestCode);
    }
}
