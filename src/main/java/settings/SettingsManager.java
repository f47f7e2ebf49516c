package settings;

import prefs.PreferenceStore;

/**
 * The video player's settings, kept in the "video_settings" preference file: subtitle style and
 * languages, what the player shows while playing, how lists are sorted and drawn, and the
 * switches of the video settings screen. Reads before the application context is available give
 * the defaults.
 */
public class SettingsManager {
    private static volatile SettingsManager instance;

    /**
     * Every setting lives in this one file; renaming a key string loses the values saved under the
     * old one.
     */
    private final PreferenceStore store = new PreferenceStore("video_settings");

    private SettingsManager() {
    }

    public static SettingsManager getInstance() {
        // The field is volatile, so a thread that skips the lock sees a fully built instance.
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager();
                }
            }
        }
        return instance;
    }

    // Subtitles

    /**
     * Subtitle text colour; white until one is chosen.
     */
    public int getSubtitleColor() {
        // Stored as a packed ARGB int.
        return store.getInt("subtitle_color", 0xFFFFFFFF);
    }

    public void setSubtitleColor(int color) {
        store.putInt("subtitle_color", color);
    }

    /**
     * Subtitle text size in sp (14, 16, 18 or 22); 18 until one is chosen.
     */
    public int getSubtitleSize() {
        return store.getInt("subtitle_size", 18);
    }

    public void setSubtitleSize(int size) {
        // Any int is stored; the listed sizes are not checked here.
        store.putInt("subtitle_size", size);
    }

    /**
     * Whether a subtitle style has been stored yet; until then the screens show the defaults.
     */
    public boolean hasSubtitleSize() {
        // Only the size key is tested, so a colour saved without a size still counts as no style
        // stored.
        return store.contains("subtitle_size");
    }

    public boolean isSubtitleShown() {
        return store.getBoolean("subtitle_shown", true);
    }

    public void setSubtitleShown(boolean shown) {
        store.putBoolean("subtitle_shown", shown);
    }

    public boolean isSubtitleBorder() {
        return store.getBoolean("subtitle_border", false);
    }

    public void setSubtitleBorder(boolean border) {
        store.putBoolean("subtitle_border", border);
    }

    /**
     * Languages chosen for subtitle search as "code,name" pairs joined by ";", or null when none
     * were saved.
     */
    public String getSubtitleLanguages() {
        // Null, not an empty string, means nothing was saved; callers check for it.
        return store.getString("subtitle_languages", null);
    }

    public void setSubtitleLanguages(String languages) {
        store.putString("subtitle_languages", languages);
    }

    /**
     * Address of the online subtitle service's XML-RPC endpoint; the public service until another
     * is set.
     */
    public String getSubtitleServerUrl() {
        return store.getString("subtitle_server_url", "https://api.opensubtitles.org/xml-rpc");
    }

    public void setSubtitleServerUrl(String url) {
        // Stored as given, with no check that it parses as an address.
        store.putString("subtitle_server_url", url);
    }

    // Shown while playing

    public boolean isShowRemaining() {
        return store.getBoolean("display_remaining", false);
    }

    public void setShowRemaining(boolean show) {
        store.putBoolean("display_remaining", show);
    }

    public boolean isShowClock() {
        return store.getBoolean("display_clock", false);
    }

    public void setShowClock(boolean show) {
        store.putBoolean("display_clock", show);
    }

    public boolean isShowBattery() {
        return store.getBoolean("display_battery", false);
    }

    public void setShowBattery(boolean show) {
        store.putBoolean("display_battery", show);
    }

    /**
     * Whether the playback display sits at the top of the screen rather than the bottom.
     */
    public boolean isDisplayOnTop() {
        // Unlike the other display switches this one defaults to true.
        return store.getBoolean("display_on_top", true);
    }

    public void setDisplayOnTop(boolean onTop) {
        store.putBoolean("display_on_top", onTop);
    }

    // List choices of the settings screen, stored as the chosen position

    /**
     * 0 resumes where the video stopped, 1 always starts from the beginning.
     */
    public int getResumePlayMode() {
        // Stored values are list positions, so reordering a list on the settings screen changes
        // what the saved values mean.
        return store.getInt("resume_play_mode", 0);
    }

    public void setResumePlayMode(int mode) {
        store.putInt("resume_play_mode", mode);
    }

    public int getScreenOrientation() {
        return store.getInt("screen_orientation", 0);
    }

    public void setScreenOrientation(int orientation) {
        store.putInt("screen_orientation", orientation);
    }

    /**
     * Position in the minimum video size list; 0 lists videos of any size.
     */
    public int getVideoSize() {
        return store.getInt("video_size_limit", 0);
    }

    public void setVideoSize(int position) {
        store.putInt("video_size_limit", position);
    }

    // Sorting

    /**
     * One of video_size, video_duration, video_name or video_date.
     */
    public String getVideoSortMode() {
        // Defaults to video_date; the setter stores any string as given.
        return store.getString("video_sort_mode", "video_date");
    }

    public void setVideoSortMode(String mode) {
        store.putString("video_sort_mode", mode);
    }

    public boolean isVideoSortReverse() {
        return store.getBoolean("video_sort_reverse", false);
    }

    public void setVideoSortReverse(boolean reverse) {
        store.putBoolean("video_sort_reverse", reverse);
    }

    /**
     * One of video_folder_name, video_folder_date or video_folder_amount.
     */
    public String getFolderSortMode() {
        return store.getString("folder_sort_mode", "video_folder_name");
    }

    public void setFolderSortMode(String mode) {
        store.putString("folder_sort_mode", mode);
    }

    public boolean isFolderSortReverse() {
        return store.getBoolean("folder_sort_reverse", false);
    }

    public void setFolderSortReverse(boolean reverse) {
        store.putBoolean("folder_sort_reverse", reverse);
    }

    // Lists

    /**
     * Whether the lists start with the video played last.
     */
    public boolean isShowLast() {
        return store.getBoolean("show_last_played", true);
    }

    public void setShowLast(boolean show) {
        store.putBoolean("show_last_played", show);
    }

    /**
     * Whether started videos show how far they were played.
     */
    public boolean isShowPlayProgress() {
        // This class has no setter for this key.
        return store.getBoolean("show_play_progress", true);
    }

    /**
     * Whether the playing video and its folder are drawn in the accent colour.
     */
    public boolean isHighlightPlaying() {
        return store.getBoolean("highlight_playing", true);
    }

    public void setHighlightPlaying(boolean highlight) {
        store.putBoolean("highlight_playing", highlight);
    }

    /**
     * Whether a list scrolls to the playing video when it opens.
     */
    public boolean isScrollLastMedia() {
        return store.getBoolean("scroll_last_media", true);
    }

    public void setScrollLastMedia(boolean scroll) {
        store.putBoolean("scroll_last_media", scroll);
    }

    /**
     * Whether video names end with their file extension.
     */
    public boolean isShowSuffix() {
        return store.getBoolean("show_suffix", false);
    }

    public void setShowSuffix(boolean show) {
        store.putBoolean("show_suffix", show);
    }

    // Player

    /**
     * Whether the brightness set in the player is kept for the next video.
     */
    public boolean isSaveBrightness() {
        return store.getBoolean("save_brightness", false);
    }

    public void setSaveBrightness(boolean save) {
        store.putBoolean("save_brightness", save);
    }

    /**
     * The window brightness last set in the player, 0 to 1; -1 (the system brightness) until one
     * is set.
     */
    public float getBrightness() {
        // -1 lies outside 0 to 1, so it can be told apart from a saved brightness.
        return store.getFloat("brightness", -1f);
    }

    public void setBrightness(float brightness) {
        // Stores the value whatever isSaveBrightness says.
        store.putFloat("brightness", brightness);
    }

    public boolean isRememberSubtitle() {
        return store.getBoolean("remember_subtitle", true);
    }

    public void setRememberSubtitle(boolean remember) {
        store.putBoolean("remember_subtitle", remember);
    }

    /**
     * Whether the display mode (fit, fill, stretch, original) is kept for the next video.
     */
    public boolean isRememberAspectRatio() {
        return store.getBoolean("remember_aspect_ratio", false);
    }

    public void setRememberAspectRatio(boolean remember) {
        store.putBoolean("remember_aspect_ratio", remember);
    }

    public int getDisplayMode() {
        // 0 until a mode is stored; the setter does not check isRememberAspectRatio.
        return store.getInt("display_mode", 0);
    }

    public void setDisplayMode(int mode) {
        store.putInt("display_mode", mode);
    }

    public boolean isDoubleTap() {
        return store.getBoolean("double_tap", true);
    }

    public void setDoubleTap(boolean doubleTap) {
        store.putBoolean("double_tap", doubleTap);
    }

    /**
     * Whether the next video starts by itself when one ends.
     */
    public boolean isAutoPlay() {
        return store.getBoolean("auto_play", true);
    }

    public void setAutoPlay(boolean autoPlay) {
        store.putBoolean("auto_play", autoPlay);
    }

    public boolean isResumeStatus() {
        return store.getBoolean("resume_status", true);
    }

    public void setResumeStatus(boolean resumeStatus) {
        store.putBoolean("resume_status", resumeStatus);
    }

    public boolean isRecentPlayOnPage() {
        return store.getBoolean("recent_play_on_page", true);
    }

    public void setRecentPlayOnPage(boolean show) {
        store.putBoolean("recent_play_on_page", show);
    }

    /**
     * Whether the player should open its play list when it next starts.
     */
    public boolean isPendingPlaylist() {
        // This class has no setter for the flag; it only reads and clears it.
        return store.getBoolean("pending_playlist", false);
    }

    public void clearPendingPlaylist() {
        // The key is removed rather than set to false, so reads fall back to the false default.
        store.remove("pending_playlist");
    }
}
