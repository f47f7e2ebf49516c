/*
 * Shows the video settings screen, in which each switch flips one boolean in the SettingsManager
 * singleton and redraws its ImageView through ViewUtils.setSwitchState. For some of those settings
 * it also posts an event on MainThreadBus so subscribers elsewhere can react. Option rows open a
 * dialog or start another activity instead, and their current choice is shown by indexing a
 * string-array resource with the stored setting. initViews wires every view once, and onResume
 * re-reads the screen orientation label and calls refreshData. loadData and onDataLoaded fill the
 * deleted-videos count, and themed views tagged "dividerLine" are coloured here while all other
 * tags go to the base class.
 */
package com.prisario.video.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ezmusicplayer.demo.R;
import com.prisario.appwall.AppWallAnimLayout;
import android.widget.ScrollView;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;

import app.db.MediaDao;
import app.dialog.MediaRenameDialog;
import app.dialog.PlaybackDisplayDialog;
import app.event.MainThreadBus;
import app.wrapper.ValueFilter;

import settings.SettingsManager;

import message.RecentPlayEvent;
import message.ResumeStatusEvent;

import skin.ItemClickHandler;
import skin.Theme;
import skin.ThemeManager;

import util.ListUtils;
import util.StatusBarUtil;
import util.ViewUtils;

import java.util.List;

/**
 * Listens to clicks for every row and switch itself, so a single onClick dispatches all of them by
 * view id.
 */
public class VideoSettingsActivity extends VideoBaseActivity implements View.OnClickListener, ItemClickHandler {

    /**
     * Labels showing the current choice of the three option rows, written only by the update
     * methods below from string-array resources.
     */
    private TextView screenSelectText;
    private TextView videoSizeSelectText;
    private TextView resumePlaySelectText;
    public ImageView showLastSwitch;
    public ImageView saveBrightnessSwitch;
    public ImageView markLastMediaSwitch;
    public ImageView scrollLastMediaSwitch;
    public ImageView rememberSubtitleSwitch;
    public ImageView rememberAspectRatioSwitch;
    public ImageView showSuffixSwitch;
    public ImageView doubleTapSwitch;
    public ImageView autoPlaySwitch;
    /**
     * Count label for removed videos; it stays null until initViews assigns it, which
     * updateDeletedVideosText checks for.
     */
    private TextView deletedVideosText;
    public ImageView resumeStatusSwitch;
    public ImageView recentPlayOnPageSwitch;
    private ScrollView scrollView;
    /**
     * Vertical offset applied to the scroll view once in initViews; it starts at 0, the top.
     */
    private int scrollPosition = 0;

    /**
     * Runs once from initViews(View, Bundle): it looks up every view, attaches this activity as
     * click listener, then loads current values into labels and switches. The lookups must come
     * before the update calls, because those write into the fields assigned here.
     */
    private void initViews() {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation arrow behaves like the system back key.
                onBackPressed();
            }
        });
        scrollView = findViewById(R.id.scroll_view);
        scrollView.scrollTo(0, scrollPosition);
        screenSelectText = findViewById(R.id.tv_settings_screen_select);
        videoSizeSelectText = findViewById(R.id.tv_settings_video_size_select);
        resumePlaySelectText = findViewById(R.id.tv_settings_resume_play_select);
        deletedVideosText = findViewById(R.id.tv_deleted_videos);
        // Option rows; their clicks reach onClick, which opens the matching dialog or activity.
        findViewById(R.id.layout_settings_screen).setOnClickListener(this);
        findViewById(R.id.layout_settings_video_size).setOnClickListener(this);
        findViewById(R.id.layout_settings_display_in_playback).setOnClickListener(this);
        findViewById(R.id.layout_settings_filter_duplicate).setOnClickListener(this);
        findViewById(R.id.layout_resume_play_videos).setOnClickListener(this);
        findViewById(R.id.layout_settings_find_delete_videos).setOnClickListener(this);


        showLastSwitch = findViewById(R.id.show_last_switch);
        saveBrightnessSwitch = findViewById(R.id.save_brightness_switch);
        markLastMediaSwitch = findViewById(R.id.mark_last_media_switch);
        scrollLastMediaSwitch = findViewById(R.id.scroll_last_media_switch);
        rememberSubtitleSwitch = findViewById(R.id.remember_subtitle_settings_switch);
        rememberAspectRatioSwitch = findViewById(R.id.remember_aspect_ratio_switch);
        showSuffixSwitch = findViewById(R.id.show_suffix_switch);
        doubleTapSwitch = findViewById(R.id.double_tap_switch);
        showLastSwitch.setOnClickListener(this);
        saveBrightnessSwitch.setOnClickListener(this);
        markLastMediaSwitch.setOnClickListener(this);
        scrollLastMediaSwitch.setOnClickListener(this);
        rememberSubtitleSwitch.setOnClickListener(this);
        rememberAspectRatioSwitch.setOnClickListener(this);
        showSuffixSwitch.setOnClickListener(this);
        doubleTapSwitch.setOnClickListener(this);
        autoPlaySwitch = findViewById(R.id.auto_play_switch);
        autoPlaySwitch.setOnClickListener(this);
        resumeStatusSwitch = findViewById(R.id.resume_status_switch);
        resumeStatusSwitch.setOnClickListener(this);
        recentPlayOnPageSwitch = findViewById(R.id.recent_play_on_page_switch);
        recentPlayOnPageSwitch.setOnClickListener(this);
        // true marks the first load, so the label is filled without posting the ValueFilter event
        // that a later user change sends.
        updateVideoSizeText(true);
        updateResumePlayText();
        // Each switch starts from the stored value, so onClick can derive the next state by
        // negating the stored flag instead of reading the view.
        ViewUtils.setSwitchState(showLastSwitch, SettingsManager.getInstance().isShowLast());
        ViewUtils.setSwitchState(saveBrightnessSwitch, SettingsManager.getInstance().isSaveBrightness());
        ViewUtils.setSwitchState(markLastMediaSwitch, SettingsManager.getInstance().isHighlightPlaying());
        ViewUtils.setSwitchState(scrollLastMediaSwitch, SettingsManager.getInstance().isScrollLastMedia());
        ViewUtils.setSwitchState(rememberSubtitleSwitch, SettingsManager.getInstance().isRememberSubtitle());
        ViewUtils.setSwitchState(rememberAspectRatioSwitch, SettingsManager.getInstance().isRememberAspectRatio());
        ViewUtils.setSwitchState(showSuffixSwitch, SettingsManager.getInstance().isShowSuffix());
        ViewUtils.setSwitchState(doubleTapSwitch, SettingsManager.getInstance().isDoubleTap());
        ViewUtils.setSwitchState(autoPlaySwitch, SettingsManager.getInstance().isAutoPlay());
        ViewUtils.setSwitchState(resumeStatusSwitch, SettingsManager.getInstance().isResumeStatus());
        ViewUtils.setSwitchState(recentPlayOnPageSwitch, SettingsManager.getInstance().isRecentPlayOnPage());
        // Registers this screen's theme listener with the shared ThemeManager so theme changes
        // reach its views.
        ThemeManager.getInstance().addListener(getThemeListener());
    }

    @Override
    protected void initViews(View mainView, Bundle savedInstanceState) {
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_video_settings;
    }

    @Override
    protected Object loadData(Object data) {
        return MediaDao.getRemovedItems(1);
    }

    @Override
    protected void onDataLoaded(Object inParam, Object result) {
        // ListUtils.size is used so that a null result counts as 0, which hides the row instead
        // of showing "0 videos".
        updateDeletedVideosText(ListUtils.size((List) result));
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dividerLine".equals(tag)) {
            view.setBackgroundColor(theme.getDividerColor());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    /**
     * Labels for the resume-play choices, indexed by the stored resume mode in
     * updateResumePlayText, so the array order must match the stored mode values.
     */
    public String[] getResumePlayOptions() {
        return getResources().getStringArray(R.array.video_seting_resume_play);
    }

    public String[] getScreenOrientationOptions() {
        return getResources().getStringArray(R.array.video_setting_screen_orientation);
    }

    public String[] getVideoSizeLimitOptions() {
        return getResources().getStringArray(R.array.video_size_limit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_last_switch:
                boolean show = !SettingsManager.getInstance().isShowLast();
                ViewUtils.setSwitchState(showLastSwitch, show);
                SettingsManager.getInstance().setShowLast(show);
                // Posted after the setter so any subscriber that reads the setting back sees the
                // new value; the same ValueFilter event follows the highlight, scroll and suffix
                // changes and user changes of the video size.
                MainThreadBus.getInstance().post(ValueFilter.create(1, -1));
                return;
            // Brightness, subtitle, aspect-ratio, double-tap and auto-play changes post no event;
            // they are only stored and redrawn.
            case R.id.save_brightness_switch:
                boolean save = !SettingsManager.getInstance().isSaveBrightness();
                SettingsManager.getInstance().setSaveBrightness(save);
                ViewUtils.setSwitchState(saveBrightnessSwitch, save);
                return;
            case R.id.mark_last_media_switch:
                boolean mark = !SettingsManager.getInstance().isHighlightPlaying();
                ViewUtils.setSwitchState(markLastMediaSwitch, mark);
                SettingsManager.getInstance().setHighlightPlaying(mark);
                MainThreadBus.getInstance().post(ValueFilter.create(1, -1));
                return;
            case R.id.scroll_last_media_switch:
                boolean scroll = !SettingsManager.getInstance().isScrollLastMedia();
                ViewUtils.setSwitchState(scrollLastMediaSwitch, scroll);
                SettingsManager.getInstance().setScrollLastMedia(scroll);
                MainThreadBus.getInstance().post(ValueFilter.create(1, -1));
                return;
            // The dialogs receive this activity; the orientation label itself is refreshed in
            // onResume.
            case R.id.layout_settings_screen:
                MediaRenameDialog.showScreenOrientationDialog(this);
                return;
            case R.id.layout_settings_video_size:
                MediaRenameDialog.showVideoSizeDialog(this);
                return;
            case R.id.layout_settings_display_in_playback:
                new PlaybackDisplayDialog().show(getSupportFragmentManager(), null);
                return;
            case R.id.layout_settings_filter_duplicate:
                VideoActivityFilterDuplicate.start(this);
                return;
            case R.id.layout_resume_play_videos:
                MediaRenameDialog.showResumePlayDialog(this);
                return;
            case R.id.layout_settings_find_delete_videos:
                AndroidUtil.start(this, ActivityRecoverVideo.class);
                return;
            case R.id.remember_subtitle_settings_switch:
                boolean rememberSubtitle = !SettingsManager.getInstance().isRememberSubtitle();
                ViewUtils.setSwitchState(rememberSubtitleSwitch, rememberSubtitle);
                SettingsManager.getInstance().setRememberSubtitle(rememberSubtitle);
                return;
            case R.id.remember_aspect_ratio_switch:
                boolean rememberAspectRatio = !SettingsManager.getInstance().isRememberAspectRatio();
                ViewUtils.setSwitchState(rememberAspectRatioSwitch, rememberAspectRatio);
                SettingsManager.getInstance().setRememberAspectRatio(rememberAspectRatio);
                return;
            case R.id.show_suffix_switch:
                boolean showSuffix = !SettingsManager.getInstance().isShowSuffix();
                ViewUtils.setSwitchState(showSuffixSwitch, showSuffix);
                SettingsManager.getInstance().setShowSuffix(showSuffix);
                MainThreadBus.getInstance().post(ValueFilter.create(1, -1));
                return;
            case R.id.double_tap_switch:
                boolean doubleTap = !SettingsManager.getInstance().isDoubleTap();
                ViewUtils.setSwitchState(doubleTapSwitch, doubleTap);
                SettingsManager.getInstance().setDoubleTap(doubleTap);
                return;
            case R.id.auto_play_switch:
                boolean autoPlay = !SettingsManager.getInstance().isAutoPlay();
                SettingsManager.getInstance().setAutoPlay(autoPlay);
                ViewUtils.setSwitchState(autoPlaySwitch, autoPlay);
                return;
            // Resume status and recent-play changes each post their own event type instead of
            // ValueFilter.
            case R.id.resume_status_switch:
                boolean resumeStatus = !SettingsManager.getInstance().isResumeStatus();
                SettingsManager.getInstance().setResumeStatus(resumeStatus);
                ViewUtils.setSwitchState(resumeStatusSwitch, resumeStatus);
                MainThreadBus.getInstance().post(new ResumeStatusEvent());
                return;
            case R.id.recent_play_on_page_switch:
                boolean recentState = !SettingsManager.getInstance().isRecentPlayOnPage();
                SettingsManager.getInstance().setRecentPlayOnPage(recentState);
                ViewUtils.setSwitchState(recentPlayOnPageSwitch, recentState);
                MainThreadBus.getInstance().post(new RecentPlayEvent());
                return;
        }

    }

    /**
     * Example: size 1 shows "1 video" and size 3 shows "3 videos". Size 0 hides the label, though
     * its text is still set to "0 videos". A call made before initViews finds the field null and
     * does nothing.
     */
    public void updateDeletedVideosText(int size) {
        if (deletedVideosText != null) {
            deletedVideosText.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
            if (size == 1) {
                deletedVideosText.setText(size + " video");
            } else {
                deletedVideosText.setText(size + " videos");
            }
        }
    }

    /**
     * The stored mode is used directly as an array index, so it must lie within the bounds of
     * video_seting_resume_play, or this throws ArrayIndexOutOfBoundsException.
     */
    public void updateResumePlayText() {
        resumePlaySelectText.setText(getResumePlayOptions()[SettingsManager.getInstance().getResumePlayMode()]);
    }

    /**
     * Same index rule as the resume-play label, applied to the orientation array.
     */
    public void updateScreenOrientationText() {
        screenSelectText.setText(getScreenOrientationOptions()[SettingsManager.getInstance().getScreenOrientation()]);
    }

    /**
     * isLoadFirst true only updates the label; false also posts the ValueFilter event so
     * subscribers learn of the new size limit.
     */
    public void updateVideoSizeText(boolean isLoadFirst) {
        videoSizeSelectText.setText(getVideoSizeLimitOptions()[SettingsManager.getInstance().getVideoSize()]);
        if (!isLoadFirst) {
            MainThreadBus.getInstance().post(ValueFilter.create(1, -1));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.video_menu_video_settings, menu);
        AppWallAnimLayout layout = ((AppWallAnimLayout) ((FrameLayout) menu.findItem(R.id.menu_appwall).getActionView()).findViewById(R.id.appwall_anim_layout));
        View first_ad = layout.getChildAt(0).findViewById(R.id.setting_appwall_ad);
        View second_ad = layout.getChildAt(1).findViewById(R.id.setting_appwall_ad);
        // Icons are swapped only when both children hold an ImageView with that id; otherwise they
        // keep what the layout inflated.
        if (first_ad != null && first_ad instanceof ImageView
                && second_ad != null && second_ad instanceof ImageView) {
            // Light themes get the "_white" icon, made for light toolbars.
            if (ThemeManager.getInstance().getCurrentTheme().isLightTheme()) {
                ((ImageView) first_ad).setImageResource(R.drawable.video_item_ad_white);
                ((ImageView) second_ad).setImageResource(R.drawable.video_item_ad_white);
            } else {
                ((ImageView) first_ad).setImageResource(R.drawable.item_ad);
                ((ImageView) second_ad).setImageResource(R.drawable.item_ad);
            }
        }
        // Returning true lets the menu be displayed.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateScreenOrientationText();
        refreshData();
    }
}
