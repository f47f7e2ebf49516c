/*
 * Verifies the private-video lock before returning RESULT_OK to the caller that used start. On
 * open, initViews reads the lock type, the stored pattern or number password and the security
 * answer from VideoPreferences. If either value is empty, it chains into first-time setup;
 * otherwise it shows the matching input widget. Both widgets report finished input to onComplete,
 * which compares it with the stored password, counts misses and plays a shake whose listener
 * blocks and restores input. The fifth miss starts SleepTimer, whose onTick and onFinished
 * callbacks show a countdown and then reset input; the reset link runs the security question and
 * then LockSettingActivity.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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

import util.StatusBarUtil;

import app.ui.IdleStateManager;
import app.ui.SleepTimer;

import app.music.ToolbarHelper;

import app.storage.VideoPreferences;

import skin.ThemeManager;

public class LockVerifyActivity extends VideoBaseActivity implements View.OnClickListener, PatternListener, NumberLockView.NumberLockListener, SleepTimer.TimerListener {
    private TextView tipView;
    private PatternLockView patternLockView;
    private NumberPwdView numberPwdView;
    private NumberLockView numberLockView;

    /**
     * Consecutive failed entries since the last reset; 5 is the lockout threshold checked in
     * onComplete and in the shake listener, and resetInputState sets it back to 0.
     */
    private int wrongAttempts;
    private TranslateAnimation shakeAnimation;
    /**
     * Stored password for the active lock type, loaded once in initViews; onComplete compares
     * input against it, and the emptiness check in initViews keeps the input widgets hidden when
     * it is null or empty.
     */
    private String password;
    /**
     * True for the pattern lock, false for the number pad; decides which widget is shown, disabled
     * and reset everywhere below.
     */
    private boolean patternMode;

    /**
     * Builds the one shake used for every error: a horizontal move between -3 and 3 pixels over
     * 600 ms, with CycleInterpolator(3) turning it into three back-and-forth swings.
     */
    private void initShakeAnimation() {
        shakeAnimation = new TranslateAnimation(-3, 3, 0, 0);
        shakeAnimation.setDuration(600);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setInterpolator(new CycleInterpolator(3));
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Input is blocked while the shake runs, so a new entry cannot start while the
                // error is still showing.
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
                if (patternMode) {
                    patternLockView.reset();
                    // After the fifth miss the pattern stays disabled; only resetInputState,
                    // called when the countdown finishes, enables it again.
                    if (wrongAttempts != 5) {
                        patternLockView.setInputEnabled(true);
                    }
                } else {
                    // On lockout the digit indicator is emptied by setting its count to 0 instead
                    // of calling clearInput.
                    if (wrongAttempts == 5) {
                        numberPwdView.setInputCount(0);
                    } else {
                        numberPwdView.clearInput();
                    }

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The caller gets RESULT_OK only after a correct password or a completed setup or reset chain.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LockVerifyActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.video_private_video);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(LockVerifyActivity.this);
            }
        });
        ToolbarHelper.setupToolbar(toolbar);

        findViewById(R.id.reset_password_layout).setOnClickListener(this);
        tipView = findViewById(R.id.password_tip_view);
        TextView resetPasswordTextView = findViewById(R.id.reset_text);
        patternLockView = findViewById(R.id.pattern_lock);
        patternLockView.setOnCompleteListener(this);
        numberPwdView = findViewById(R.id.number_lock_pwd_view);
        numberLockView = findViewById(R.id.number_lock_view);
        numberPwdView.setLockView(numberLockView);
        numberLockView.setOnCompleteListener(this);
        initShakeAnimation();
        // Type and password are read once here, so changes to the stored lock while this screen is
        // open are not picked up.
        patternMode = VideoPreferences.getInstance().isSafeLockType();
        String answer = VideoPreferences.getInstance().getSecurityAnswer();
        if (patternMode) {
            password = VideoPreferences.getInstance().getSafePatternPassword();
        } else {
            password = VideoPreferences.getInstance().getSafeNumberPassword();
        }
        // A missing password or missing security answer means setup was never completed: request
        // 1001 opens LockSettingActivity in mode 0 and onActivityResult continues the chain.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(answer)) {
            LockSettingActivity.start(this, 0, 1001);
        } else {
            if (patternMode) {
                tipView.setText(R.string.video_lock_check_pattern);
                resetPasswordTextView.setText(R.string.video_pattern_reset_pwd);
                patternLockView.setVisibility(View.VISIBLE);
                numberPwdView.setVisibility(View.INVISIBLE);
                numberLockView.setVisibility(View.INVISIBLE);
            } else {
                tipView.setText(R.string.video_lock_check_password);
                resetPasswordTextView.setText(R.string.video_number_reset_pwd);
                patternLockView.setVisibility(View.INVISIBLE);
                numberPwdView.setVisibility(View.VISIBLE);
                numberLockView.setVisibility(View.VISIBLE);
            }
            tipView.setText("");
            SleepTimer.getInstance().addListener(this);
            // If a countdown is already running when the screen opens, input starts disabled and
            // is re-enabled by onFinished; otherwise the normal prompt is set up.
            if (SleepTimer.getInstance().isRunning()) {
                if (patternMode) {
                    patternLockView.setInputEnabled(false);
                } else {
                    numberLockView.setCanClick(false);
                }
            } else {
                resetInputState();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_lock_verify;
    }

    @Override
    public void onPatternTooShort(int connectCount) {
        // Only fewer than four connected points counts as too short; this shows a message and
        // shakes but does not add to wrongAttempts.
        if (connectCount < 4) {
            tipView.setText(R.string.video_least_draw_four_point);
            tipView.setTextColor(Color.RED);
            tipView.startAnimation(shakeAnimation);
        }
    }

    @Override
    public void onTick(long second) {
        if (tipView == null) {
            return;
        }
        tipView.setTextColor(Color.RED);
        // Values above 1 use one string resource and 1 or less another, so 2 and 1 get different
        // wording.
        if (second > 1) {
            tipView.setText(getString(R.string.video_retry_second0, String.valueOf(second)));
        } else {
            tipView.setText(getString(R.string.video_retry_second1, String.valueOf(second)));
        }
    }

    @Override
    public void onInputCountChanged(int count) {
        numberPwdView.setInputCount(count);
    }

    @Override
    public void onComplete(String inputPassword) {
        // A correct entry ends the screen with RESULT_OK; the comparison is exact, with no
        // trimming.
        if (inputPassword.equals(password)) {
            IdleStateManager.getInstance().setEnabled(false);
            setResult(RESULT_OK);
            AndroidUtil.end(this);
        } else {
            // Example: after the third miss the tip shows 5 - 3 = 2 tries left; after the fourth
            // it shows 1 using a separate resource; the fifth starts the timer instead of showing
            // a count.
            wrongAttempts++;
            if (wrongAttempts < 5) {
                tipView.setTextColor(Color.RED);
                if (wrongAttempts == 4) {
                    tipView.setText(getString(R.string.video_pwd_not_match_03, String.valueOf(5 - wrongAttempts)));
                } else {
                    tipView.setText(getString(R.string.video_pwd_not_match_02, String.valueOf(5 - wrongAttempts)));
                }
            } else {
                // too many failed attempts: lock input until the countdown ends
                SleepTimer.getInstance().start();
            }
            // The shake runs on every miss, including the fifth, so its listener applies the
            // lockout handling.
            tipView.startAnimation(shakeAnimation);
        }
    }

    @Override
    public void onInputStart() {
        // Called when a new entry begins; restores the neutral prompt and the theme text color
        // after a red error message.
        tipView.setText(patternMode ? R.string.video_lock_check_pattern : R.string.video_lock_check_password);
        tipView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes form two chains: 1001 sets the lock, then 1002 sets the question; 1003
        // checks the answer, then 1004 sets a new lock. Completing either chain unlocks with
        // RESULT_OK.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                QuestionActivity.start(this, 0, 1002);
            } else {
                AndroidUtil.end(this);
            }
        } else if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                IdleStateManager.getInstance().setEnabled(false);
                setResult(RESULT_OK);
                AndroidUtil.end(this);
            } else {
                // Backing out of question setup clears both stored passwords, so the next visit
                // fails the check in initViews and restarts setup.
                VideoPreferences.getInstance().setSafePatternPassword(null);
                VideoPreferences.getInstance().setSafeNumberPassword(null);
                AndroidUtil.end(this);
            }
        } else if (requestCode == 1003) {
            // Only RESULT_OK moves on to setting a new lock in mode 1; otherwise this screen stays
            // open for normal entry.
            if (resultCode == RESULT_OK) {
                LockSettingActivity.start(this, 1, 1004);
            }
        } else if (requestCode == 1004) {
            if (resultCode == RESULT_OK) {
                IdleStateManager.getInstance().setEnabled(false);
                setResult(RESULT_OK);
                AndroidUtil.end(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reset_password_layout) {
            QuestionActivity.start(this, 1, 1003);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the timer so countdown callbacks stop reaching this destroyed screen.
        SleepTimer.getInstance().removeListener(this);
    }

    @Override
    public void onFinished() {
        resetInputState();
    }

    /**
     * Clears the miss count and restores the prompt; called at start-up when no countdown runs and
     * again when a countdown finishes.
     */
    public void resetInputState() {
        wrongAttempts = 0;
        tipView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
        if (patternMode) {
            patternLockView.reset();
            patternLockView.setInputEnabled(true);
            tipView.setText(R.string.video_lock_check_pattern);
        } else {
            numberPwdView.clearInput();
            tipView.setText(R.string.video_lock_check_password);
        }
    }
}
