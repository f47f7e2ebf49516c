/*
 * Lets the user choose between pattern and number locks, choose between locking at once and
 * locking later, and open screens to change the password or security question. The settings live
 * in VideoPreferences, and updateLockState redraws the four selection icons from them after each
 * change. A lock type can be switched directly only when a password of that type is already
 * stored. If none is stored, LockSettingActivity opens with request code 2002, and the icons
 * refresh when it returns RESULT_OK. When IdleStateManager is enabled, every onStart asks
 * LockVerifyActivity for verification under request code 2001.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import app.music.ToolbarHelper;
import app.storage.VideoPreferences;
import app.ui.IdleStateManager;

import com.ezmusicplayer.demo.R;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;

import util.StatusBarUtil;

public class VideoActivitySetting extends VideoBaseActivity implements View.OnClickListener {

    private ImageView patternLockIcon;
    private ImageView numberLockIcon;
    private ImageView lockImmediatelyIcon;
    private ImageView lockLaterIcon;

    /**
     * The caller picks the request code; the screen sets result 12305 when the user does not pass
     * the lock check.
     */
    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, VideoActivitySetting.class);
        context.startActivityForResult(intent, requestCode);
    }


    /**
     * isSafeLockType true selects the pattern icon; lock mode 1 selects "later" and any other mode
     * selects "immediately".
     */
    private void updateLockState() {
        //更新锁屏类型icon
        if (VideoPreferences.getInstance().isSafeLockType()) {
            numberLockIcon.setSelected(false);
            patternLockIcon.setSelected(true);
        } else {
            numberLockIcon.setSelected(true);
            patternLockIcon.setSelected(false);
        }

        //更新延迟锁屏icon
        if (VideoPreferences.getInstance().getSafeLockMode() == 1) {
            lockLaterIcon.setSelected(true);
            lockImmediatelyIcon.setSelected(false);
        } else {
            lockLaterIcon.setSelected(false);
            lockImmediatelyIcon.setSelected(true);
        }
    }


    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.video_security_settings);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(VideoActivitySetting.this);
            }
        });
        ToolbarHelper.setupToolbar(toolbar);

        findViewById(R.id.pattern_lock_style_layout).setOnClickListener(this);
        patternLockIcon = findViewById(R.id.pattern_lock_style_icon);
        findViewById(R.id.number_lock_style_layout).setOnClickListener(this);
        numberLockIcon = findViewById(R.id.number_lock_style_icon);
        findViewById(R.id.lock_immediately_layout).setOnClickListener(this);
        lockImmediatelyIcon = findViewById(R.id.lock_immediately_icon);
        findViewById(R.id.lock_later_layout).setOnClickListener(this);
        lockLaterIcon = findViewById(R.id.lock_later_icon);
        findViewById(R.id.change_security_layout).setOnClickListener(this);
        findViewById(R.id.change_password_layout).setOnClickListener(this);

        // Runs only after all four icon fields are found, because updateLockState uses every one
        // of them.
        updateLockState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_settings;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2002 is the password setup, and only RESULT_OK refreshes the icons. Code 2001 is
        // the verification from onStart, and any other result ends the screen.
        if (requestCode == 2002) {
            if (resultCode == RESULT_OK) {
                updateLockState();
            }
        } else if (requestCode == 2001) {
            if (resultCode != RESULT_OK) {
                setResult(12305);
                AndroidUtil.end(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pattern_lock_style_layout:

                if (!VideoPreferences.getInstance().isSafeLockType()) {
                    // Tapping the type that is already selected does nothing. If the pattern
                    // password is empty, LockSettingActivity opens in mode 3; the type is left
                    // unchanged here, and the icons update from the preferences after RESULT_OK.
                    if (!TextUtils.isEmpty(VideoPreferences.getInstance().getSafePatternPassword())) {
                        VideoPreferences.getInstance().setSafeLockType(true);
                        updateLockState();
                    } else {
                        //设置锁屏密码
                        LockSettingActivity.start(VideoActivitySetting.this, 3, 2002);
                    }
                }

                break;
            case R.id.number_lock_style_layout:
                // Mirrors the pattern case: the number password must exist to switch, and
                // otherwise LockSettingActivity opens in mode 2.
                if (VideoPreferences.getInstance().isSafeLockType()) {
                    if (!TextUtils.isEmpty(VideoPreferences.getInstance().getSafeNumberPassword())) {
                        VideoPreferences.getInstance().setSafeLockType(false);
                        updateLockState();
                    } else {
                        //设置密码
                        LockSettingActivity.start(VideoActivitySetting.this, 2, 2002);
                    }
                }


                break;

            case R.id.lock_immediately_layout:
                // Mode 0 means lock immediately and mode 1 means lock later, the same values
                // updateLockState checks.
                VideoPreferences.getInstance().setSafeLockMode(0);
                updateLockState();
                break;

            case R.id.lock_later_layout:
                VideoPreferences.getInstance().setSafeLockMode(1);
                updateLockState();
                break;
            case R.id.change_security_layout:
                QuestionActivity.start(VideoActivitySetting.this, 0, 0);
                break;
            case R.id.change_password_layout:
                //重新设置锁屏密码
                LockSettingActivity.start(VideoActivitySetting.this, 1, 2002);
                break;
        }
    }

    /**
     * onStart also runs when the screen comes back from the lock or question screens, so
     * verification is asked again each time while the manager is enabled.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (IdleStateManager.getInstance().isEnabled()) {
            LockVerifyActivity.start(this, 2001);
        }
    }
}
