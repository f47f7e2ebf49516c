/*
 * Persists the music player's settings in the "music_preference" store through PreferenceStore's
 * typed getters and setters, with one lazily created instance per process. Each setting reads its
 * key with a default that applies while the key is absent, so nothing is written until a setter
 * runs. The first getInstance call also deletes the keys in clearKeys and records an install
 * version once, and the defaults for queue searching and playlist add position are chosen from
 * that version. Sort settings are kept per music set id, with separate keys for selection screens
 * and older global keys consulted as fallbacks.
 */
package app.music;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import prefs.PreferenceStore;
import util.AppHolder;
import util.Logger;
import util.SdkVersion;

public class MusicPreferences extends PreferenceStore {
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static MusicPreferences instance;
	/**
	 * Deleted from the store whenever the instance is first created, so any value written under
	 * one of these keys is dropped at the next process start.
	 */
	private static final String[] clearKeys = {"preference_clear_preference", "preference_music_set", "preference_music_id",
			"preference_last_version", "preference_sleep_time", "preference_sleep_end_time", "pref_show_lyric",
			"preference_open_count", "preference_recode_dialog_shown", "preference_last_tab", "preference_lrc_full",
			"preference_tab_index"};

	private MusicPreferences() {
		super("music_preference");
	}

	/**
	 * The first call in a process both builds the instance and runs initInstallVersion inside the
	 * lock; once the field is set, later calls return it without locking.
	 */
	public static MusicPreferences getInstance() {
		if (instance == null) {
			synchronized (MusicPreferences.class) {
				if (instance == null) {
					instance = new MusicPreferences();
					instance.initInstallVersion();
				}
			}
		}
		return instance;
	}

	/**
	 * Stores the version code only for a fresh install, otherwise 100.
	 */
	private void initInstallVersion() {
		// Obsolete keys are removed before the install version is checked or any setting is read.
		clearObsoletePreferences();
		// Runs only while the key is absent, so the value recorded on the first start is kept by
		// every later start.
		if (!contains("install_version")) {
			int version = 100;
			try {
				Context context = AppHolder.getInstance().getApplication();
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// Equal times mean the package has not been updated since it was installed; an app
				// updated from a build that never wrote this key records 100 instead of its
				// version code.
				if (packageInfo.firstInstallTime == packageInfo.lastUpdateTime) {
					version = packageInfo.versionCode;
				}
			} catch (Exception e) {
				// A lookup failure is logged and 100 is still stored, so the check is not tried
				// again.
				Logger.error(getClass().getSimpleName(), e);
			}
			putInt("install_version", version);
		}
	}

	private void clearObsoletePreferences() {
		SharedPreferences sharedPreferences = getPreferences();
		// Without a backing store there is nothing to clear.
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// One editor collects every removal, and apply is called only when at least one listed
			// key was present, so a store without them gets no write.
			boolean needApply = false;
			for (String key : clearKeys) {
				if (contains(key)) {
					needApply = true;
					editor.remove(key);
				}
			}
			if (needApply) {
				editor.apply();
			}
		}
	}

	/**
	 * Alpha
	 */
	private String deskLrcAlphaKey() {
		return "preference_desk_lrc_alpha";
	}

	public float getDeskLrcAlpha() {
		return getFloat(deskLrcAlphaKey(), 1.0f);
	}

	public void setDeskLrcAlpha(float alpha) {
		putFloat(deskLrcAlphaKey(), alpha);
	}

	/**
	 * size
	 */
	private String deskLrcSizeKey() {
		return "preference_desk_lrc_size";
	}

	public int getDeskLrcSize() {
		return getInt(deskLrcSizeKey(), 16);
	}

	public void setDeskLrcSize(int size) {
		putInt(deskLrcSizeKey(), size);
	}

	/**
	 * lock
	 */
	private String deskLrcLockKey() {
		return "preference_desk_lrc_lock";
	}

	public boolean isDeskLrcLock() {
		return getBoolean(deskLrcLockKey(), false);
	}

	public void setDeskLrcLock(boolean bool) {
		putBoolean(deskLrcLockKey(), bool);
	}

	/**
	 * 显示歌词
	 */
	private String showDesktopLyricsKey() {
		return "show_desktop_lyrics";
	}

	public boolean isShowDesktopLyrics() {
		return getBoolean(showDesktopLyricsKey(), false);
	}

	public void setShowDesktopLyrics(boolean b) {
		putBoolean(showDesktopLyricsKey(), b);
	}

	/**
	 * color
	 */
	private String deskLrcPresetColorPositionKey() {
		return "preference_desk_lrc_preset_color_position";
	}

	public int getDeskLrcPresetColorPosition() {
		return getInt(deskLrcPresetColorPositionKey(), 0);
	}

	public void setDeskLrcPresetColorPosition(int tg) {
		putInt(deskLrcPresetColorPositionKey(), tg);
	}

	private String deskLrcCustomCurrentColorPositionKey() {
		return "preference_desk_lrc_custom_current_color_position";
	}

	public int getDeskLrcCustomCurrentColorPosition() {
		return getInt(deskLrcCustomCurrentColorPositionKey(), 0);
	}

	public void setDeskLrcCustomCurrentColorPosition(int position) {
		putInt(deskLrcCustomCurrentColorPositionKey(), position);
	}

	private String deskLrcCustomNormalColorPositionKey() {
		return "preference_desk_lrc_custom_normal_color_position";
	}

	public int getDeskLrcCustomNormalColorPosition() {
		return getInt(deskLrcCustomNormalColorPositionKey(), 0);
	}

	public void setDeskLrcCustomNormalColorPosition(int position) {
		putInt(deskLrcCustomNormalColorPositionKey(), position);
	}

	/**
	 * show
	 */
	public boolean isShowTheme() {
		return getBoolean("show_theme", true);
	}

	public void setShowTheme(boolean b) {
		putBoolean("show_theme", b);
	}

	public int getPageEffectIndex() {
		return getInt(pageEffectIndexKey(), 0);
	}

	private String pageEffectIndexKey() {
		return "preference_page_effect_index";
	}

	public void setPageEffectIndex(int index) {
		putInt(pageEffectIndexKey(), index);
	}

	/**
	 * 主界面顶部的标签
	 */
	public int getMainTabIndex() {
		return getInt(mainTabIndexKey(), 0);
	}

	private String mainTabIndexKey() {
		return "preference_main_tab_index";
	}

	public void setMainTabIndex(int index) {
		putInt(mainTabIndexKey(), index);
	}

	/**
	 * The main tabs in order, as "type,visible" pairs joined by ";" (see MainTabHelper); null
	 * until the user arranges them.
	 */
	public String getMainTabs() {
		return getString(mainTabsKey(), null);
	}

	private String mainTabsKey() {
		return "preference_main_tabs";
	}

	public void setMainTabs(String tabs) {
		putString(mainTabsKey(), tabs);
	}

	/**
	 * The folders the library scan is limited to, as chosen on the scan-folder screen; empty
	 * means every folder.
	 */
	public java.util.List<String> getScanFolders() {
		// setScanFolders joins with newlines, e.g. "/a\n/b" reads back as [/a, /b]. The empty
		// check matters because splitting "" yields one empty element, which would read as a
		// folder named "". Either way the caller gets a new modifiable list.
		String folders = getString("preference_scan_folders", "");
		return folders.isEmpty() ? new java.util.ArrayList<String>()
				: new java.util.ArrayList<>(java.util.Arrays.asList(folders.split("\n")));
	}

	public void setScanFolders(java.util.List<String> folders) {
		// An empty list stores "", which getScanFolders reads back as an empty list.
		putString("preference_scan_folders", android.text.TextUtils.join("\n", folders));
	}

	private String speedKey() {
		return " ";
	}

	public float getSpeed() {
		return getFloat(speedKey(), 1.0F);
	}

	public void setSpeed(float value) {
		putFloat(speedKey(), value);
	}

	/**
	 * 桌面歌词的显示位置
	 */
	private String deskLrcPositionKey() {
		return "desk_lrc_position";
	}

	/**
	 * The caller supplies the fallback used when no position has been saved.
	 */
	public int getDeskLrcPosition(int position) {
		return getInt(deskLrcPositionKey(), position);
	}

	public void setDeskLrcPosition(int value) {
		putInt(deskLrcPositionKey(), value);
	}

	/**
	 * 100 is also what initInstallVersion stores for a non-fresh install, so a missing key and an
	 * updated install read the same.
	 */
	public int getInstallVersion() {
		int defaultVersion = 100;
		return getInt("install_version", defaultVersion);
	}

	/**
	 * 英文
	 */
	public boolean isUseEnglish() {
		return getBoolean(useEnglishKey(), false);
	}

	private String useEnglishKey() {
		return "preference_use_english";
	}

	public void setLockPermission(boolean permission) {
		putBoolean("preference_lock_permission", permission);
	}

	public boolean isLockPermission() {
		return getBoolean("preference_lock_permission", true);
	}

	private String maxPlaylistTimeKey() {
		return "preference_max_playlist_time";
	}

	public long getMaxPlaylistTime() {
		return getLong(maxPlaylistTimeKey(), 0);
	}

	public void setMaxPlaylistTime(long maxPlaylistTime) {
		putLong(maxPlaylistTimeKey(), maxPlaylistTime);
	}

	/**
	 * 音乐的播放进度
	 */
	private String musicProgressKey() {
		return "preference_music_progress";
	}

	public int[] getMusicProgress() {
		String value = getString(musicProgressKey(), null);
		// {-1, 0} is returned when nothing is stored or the value does not split into exactly two
		// parts; "42&1500" gives {42, 1500}. A non-numeric part makes parseInt throw
		// NumberFormatException out of this method.
		int[] progress = new int[]{-1, 0};
		if (value != null) {
			String[] pros = value.split("&");
			if (pros.length == 2) {
				progress[0] = Integer.parseInt(pros[0]);
				progress[1] = Integer.parseInt(pros[1]);
			}
		}

		return progress;
	}

	public void setMusicProgress(int musicId, int progress) {
		// Stored as id, "&", progress so getMusicProgress can split it back into two numbers.
		putString(musicProgressKey(), musicId + "&" + progress);
	}
	
	public int getViewAs(int positionInList) {
		return getInt(viewAsKey(positionInList), 0);
	}
	
	/**
	 * Each list position gets its own key, e.g. position 2 uses "preference_view_as2".
	 */
	private String viewAsKey(int positionInList) {
		return "preference_view_as" + positionInList;
	}

	public void setViewAs(int positionInList, int position) {
		putInt(viewAsKey(positionInList), position);
	}

	public String headerSortArrayKey() {
		return "preference_header_sort_array";
	}

	public String getHeaderSortArray() {
		return getString(headerSortArrayKey(), null);
	}

	public void setHeaderSortArray(String headerSortArray) {
		putString(headerSortArrayKey(), headerSortArray);
	}

	/**
	 * 播放模式
	 */
	private String playModeKey() {
		return "preference_play_mode";
	}

	public int getPlayMode() {
		return getInt(playModeKey(), 1);
	}

	public void setPlayMode(int value) {
		putInt(playModeKey(), value);
	}

	/**
	 * 换歌摇晃
	 */
	private String shakeChangeMusicKey() {
		return "preference_shake_change_music";
	}

	public boolean isShakeChangeMusic() {
		return getBoolean(shakeChangeMusicKey(), false);
	}

	public float getShakeLevel() {
		return getFloat(shakeLevelKey(), 0.5F);
	}

	public void setShakeLevel(float value) {
		putFloat(shakeLevelKey(), value);
	}

	private String shakeLevelKey() {
		return "preference_shake_level";
	}

	public boolean isLockScreen() {
		// The default is true only when SdkVersion.isAtLeastQ() returns false.
		return getBoolean(lockScreenKey(), !SdkVersion.isAtLeastQ());
	}

	public void setLockScreen(boolean value) {
		putBoolean(lockScreenKey(), value);
	}

	private String lockScreenKey() {
		return "preference_lock_screen";
	}

	/**
	 * True when the user chose the app's language; false follows the system language.
	 */
	public boolean isCustomLanguage() {
		return getBoolean(customLanguageKey(), false);
	}

	private String customLanguageKey() {
		return "preference_custom_language";
	}

	/**
	 * 音量渐变
	 */
	private String volumeFadeKey() {
		return "preference_volume_fade";
	}

	public boolean isVolumeFade() {
		return getBoolean(volumeFadeKey(), false);
	}

	/**
	 * 显示歌词的颜色
	 */
	private String lyricColorKey() {
		return "preference_lyric_color";
	}

	public int getLyricColor() {
		return getInt(lyricColorKey(), 0xffffdb65);
	}

	public void setLyricColor(int value) {
		putInt(lyricColorKey(), value);
	}

	/**
	 * 时间显示格式
	 */
	private String lockTimeFormatKey() {
		return "preference_lock_time_format";
	}

	public int getLockTimeFormat() {
		return getInt(lockTimeFormatKey(), 2);
	}

	public void setLockTimeFormat(int value) {
		putInt(lockTimeFormatKey(), value);
	}

	/**
	 * 是否循环播放
	 */
	public boolean isReplaySong() {
		return getBoolean("preference_replay_song", false);
	}

	/**
	 * A fixed value, not read from the store.
	 */
	public int getDefaultMode() {
		return 0;
	}

	/**
	 * 是否是第一次启动
	 */
	private String firstStartKey() {
		return "preference_first_start";
	}

	public void setFirstStart(boolean b) {
		putBoolean(firstStartKey(), b);
	}

	public boolean isFirstStart() {
		// Reads true until setFirstStart(false) writes the key.
		return getBoolean(firstStartKey(), true);
	}

	/**
	 * 耳机控制
	 */
	private String headsetControlAllowKey() {
		return "preference_headset_control_allow";
	}

	public boolean isHeadsetControlAllow() {
		return getBoolean(headsetControlAllowKey(), true);
	}

	/**
	 * 耳机插入播放音乐
	 */
	private String headsetInPlayKey() {
		return "preference_headset_in_play";
	}

	public boolean isHeadsetInPlay() {
		return getBoolean(headsetInPlayKey(), false);
	}

	/**
	 * 耳机拔出暂停播放
	 */
	private String headsetOutStopKey() {
		return "preference_headset_out_stop";
	}

	public boolean isHeadsetOutStop() {
		return getBoolean(headsetOutStopKey(), true);
	}

	/**
	 * 排除铃声
	 */
	private String excludeRingtoneKey() {
		return "pref_exclude_ringtone";
	}

	public boolean isExcludeRingtone() {
		return getBoolean(excludeRingtoneKey(), false);
	}

	public void setExcludeRingtone(boolean excludeRingtone) {
		putBoolean(excludeRingtoneKey(), excludeRingtone);
	}

	private String excludeMusicBySizeKey() {
		return "pref_exclude_music_by_size";
	}

	public boolean isExcludeMusicBySize() {
		return getBoolean(excludeMusicBySizeKey(), true);
	}

	public void setExcludeMusicBySize(boolean excludeMusicBySize) {
		putBoolean(excludeMusicBySizeKey(), excludeMusicBySize);
	}

	private String excludeMusicByDurationKey() {
		return "pref_exclude_music_by_duration";
	}

	public boolean isExcludeMusicByDuration() {
		return getBoolean(excludeMusicByDurationKey(), false);
	}

	public void setExcludeMusicByDuration(boolean excludeMusicByDuration) {
		putBoolean(excludeMusicByDurationKey(), excludeMusicByDuration);
	}

	private String excludeMusicDurationKey() {
		return "pref_exclude_music_duration";
	}

	public int getExcludeMusicDuration() {
		return getInt(excludeMusicDurationKey(), 60000);
	}

	public void setExcludeMusicDuration(int excludeMusicSize) {
		putInt(excludeMusicDurationKey(), excludeMusicSize);
	}


	private String excludeMusicSizeKey() {
		return "pref_exclude_music_size";
	}

	public int getExcludeMusicSize() {
		return getInt(excludeMusicSizeKey(), 50 * 1024);
	}

	public void setExcludeMusicSize(int excludeMusicSize) {
		putInt(excludeMusicSizeKey(), excludeMusicSize);
	}

	/**
	 * The pitch, stored under the play speed key.
	 */
	private String pitchKey() {
		return "preference_play_speed";
	}

	public float getPitch() {
		return getFloat(pitchKey(), 1.0F);
	}

	public void setPitch(float value) {
		putFloat(pitchKey(), value);
	}

	/**
	 * 排序方式
	 */
	private String sortStyleKey(int setId, boolean isSelect) {
		// Selection screens share one key whatever setId is; other screens get one key per set,
		// e.g. set 7 uses "pref_sort_style7" and set -3 uses "pref_sort_style-3".
		if (isSelect) {
			return "pref_music_select_sort_style";
		}
		return "pref_sort_style" + setId;
	}

	private String sortReverseKey(int setId, boolean isSelect) {
		if (isSelect) {
			return "pref_select_sort_reverse";
		}
		return "pref_sort_reverse" + setId;
	}

	public String getSortStyle(int setId) {
		return getSortStyle(setId, false);
	}

	public String getSortStyle(int setId, boolean isSelect) {
		// The fallback is used only when the per-set key is absent. Set -3 takes a stored
		// recent-add style first; otherwise any stored global style wins, even for set -5; then
		// set -5 gets "track", other sets "title", and set -3 keeps "date". E.g. set 4 with
		// neither older key reads "title", and set -3 with neither reads "date".
		String defaultStyle = "date";
		if (setId == -3 && contains("pref_sort_recent_add_style")) {
			defaultStyle = getString("pref_sort_recent_add_style", "date");
		} else if (contains("pref_sort_style")) {
			defaultStyle = getString("pref_sort_style", "title");
		} else if (setId == -5) {
			defaultStyle = "track";
		} else if (setId != -3) {
			defaultStyle = "title";
		}
		return getString(sortStyleKey(setId, isSelect), defaultStyle);
	}

	public void setSortStyle(int setId, String sortStyle, boolean isSelect) {
		putString(sortStyleKey(setId, isSelect), sortStyle);
	}

	public boolean isSortReverse(int setId, boolean isSelect) {
		// Same fallback order as getSortStyle: set -3 uses a stored recent-add flag, then any
		// stored global flag, else false; a stored per-set flag overrides all of them.
		boolean defaultReverse = setId == -3 && contains("pref_sort_recent_add_reverse")
				? getBoolean("pref_sort_recent_add_reverse", true)
				: contains("pref_sort_reverse") ? getBoolean("pref_sort_reverse", false) : false;
		return getBoolean(sortReverseKey(setId, isSelect), defaultReverse);
	}

	public void setSortReverse(int setId, boolean reverse, boolean isSelect) {
		putBoolean(sortReverseKey(setId, isSelect), reverse);
	}

	public void clearSortSettings(int setId) {
		// Because the selection keys ignore setId, this also resets the selection sort that every
		// set shares, not only this set's own keys.
		remove(sortStyleKey(setId, true), sortStyleKey(setId, false), sortReverseKey(setId, true),
				sortReverseKey(setId, false));
	}

	private String albumSortStyleKey() {
		return "pref_album_sort_style";
	}

	private String albumSortReverseKey() {
		return "pref_album_sort_reverse";
	}

	public String getAlbumSortStyle() {
		return getString(albumSortStyleKey(), "album");
	}

	public void setAlbumSortStyle(String sortStyle) {
		putString(albumSortStyleKey(), sortStyle);
	}

	public boolean isAlbumSortReverse() {
		return getBoolean(albumSortReverseKey(), false);
	}

	public void setAlbumSortReverse(boolean reverse) {
		putBoolean(albumSortReverseKey(), reverse);
	}

	private String artistSortStyleKey() {
		return "pref_artist_sort_style";
	}

	private String artistSortReverseKey() {
		return "pref_artist_sort_reverse";
	}

	public String getArtistSortStyle() {
		return getString(artistSortStyleKey(), "artist");
	}

	public void setArtistSortStyle(String sortStyle) {
		putString(artistSortStyleKey(), sortStyle);
	}

	public boolean isArtistSortReverse() {
		return getBoolean(artistSortReverseKey(), false);
	}

	public void setArtistSortReverse(boolean reverse) {
		putBoolean(artistSortReverseKey(), reverse);
	}

	private String folderSortStyleKey() {
		return "pref_folder_sort_style";
	}

	private String selectFolderSortStyleKey() {
		return "pref_select_folder_sort_style";
	}

	private String folderSortReverseKey(boolean isSelect) {
		if (isSelect) {
			return "pref_select_folder_sort_reverse";
		}
		return "pref_folder_sort_reverse";
	}

	public String getFolderSortStyle(boolean isSelect) {
		// Selection screens and the folder list keep separate styles, and both default to "name".
		if (isSelect) {
			return getString(selectFolderSortStyleKey(), "name");
		}
		return getString(folderSortStyleKey(), "name");
	}

	public void setFolderSortStyle(String sortStyle, boolean isSelect) {
		putString(isSelect ? selectFolderSortStyleKey() : folderSortStyleKey(), sortStyle);
	}

	public boolean isFolderSortReverse(boolean isSelect) {
		return getBoolean(folderSortReverseKey(isSelect), false);
	}

	public void setFolderSortReverse(boolean reverse, boolean isSelect) {
		putBoolean(folderSortReverseKey(isSelect), reverse);
	}

	public boolean isShortcutPermission() {
		return getBoolean("preference_shortcut_permission", true);
	}

	public void setShortcutPermission(boolean permission) {
		putBoolean("preference_shortcut_permission", permission);
	}

	private String gideKey() {
		return "preference_gide";
	}

	public boolean isGide() {
		return getBoolean(gideKey(), true);
	}

	public void setGideEnabled(boolean gide) {
		putBoolean(gideKey(), gide);
	}

	/**
	 * 驾驶警告
	 */
	private String driveWarningKey() {
		return "preference_drive_warning";
	}

	public boolean isDriveWarning() {
		return getBoolean(driveWarningKey(), true);
	}

	public void setDriveWarning(boolean driveWarnning) {
		putBoolean(driveWarningKey(), driveWarnning);
	}

	/**
	 * 队列搜索
	 */
	public int getQueueForSearching() {
		// Installs recorded above 291 default to 1; older ones, including the 100 fallback,
		// default to 0.
		return getInt("queue_for_searching", getInstallVersion() > 291 ? 1 : 0);
	}

	private String afterTimerOperationKey() {
		return "preference_after_timer_operation";
	}

	public int getAfterTimerOperation() {
		return getInt(afterTimerOperationKey(), 1);
	}

	public void setAfterTimerOperation(int value) {
		putInt(afterTimerOperationKey(), value);
	}

	/**
	 * 定时后播放
	 */
	private String timerAfterPlayKey() {
		return "preference_timer_after_play";
	}

	public boolean isTimerAfterPlay() {
		return getBoolean(timerAfterPlayKey(), false);
	}

	public void setTimerAfterPlay(boolean value) {
		putBoolean(timerAfterPlayKey(), value);
	}

	/**
	 * 滑动切换
	 */
	private String slidingSwitchKey() {
		return "preference_sliding_switch";
	}

	public boolean isSlidingSwitch() {
		return getBoolean(slidingSwitchKey(), true);
	}

	public void setSlidingSwitch(boolean value) {
		putBoolean(slidingSwitchKey(), value);
	}

	/**
	 * 音乐列表的添加位置
	 */
	private String playlistAddPositionKey() {
		return "preference_playlist_add_position";
	}

	public int getPlaylistAddPosition() {
		// Installs recorded at 370 or later default to 0; older ones, including the 100 fallback,
		// default to 1.
		return getInt(playlistAddPositionKey(), getInstallVersion() >= 370 ? 0 : 1);
	}

	public void setPlaylistAddPosition(int position) {
		putInt(playlistAddPositionKey(), position);
	}

	/**
	 * 点击音乐添加到队列
	 */
	private String clickAddQueueKey() {
		return "preference_click_add_queue";
	}

	public boolean isClickAddQueue() {
		return getBoolean(clickAddQueueKey(), false);
	}

	/**
	 * 轨道点击
	 */
	public String trackClickOperationKey() {
		return "preference_track_click_operation";
	}

	public boolean isTrackClickOperation() {
		return getBoolean(trackClickOperationKey(), false);
	}

	/**
	 * 开启蓝牙自动播放
	 */
	private String bluetoothAutoStartKey() {
		return "preference_bluetooth_auto_start";
	}

	public boolean isBluetoothAutoStart() {
		return getBoolean(bluetoothAutoStartKey(), false);
	}

	/**
	 * 关闭蓝牙自动停止播放
	 */
	private String bluetoothAutoStopKey() {
		return "preference_bluetooth_auto_stop";
	}

	public boolean isBluetoothAutoStop() {
		return getBoolean(bluetoothAutoStopKey(), true);
	}

	private String lrcGideKey() {
		return "preference_lrc_gide";
	}

	public boolean isLrcGide() {
		return getBoolean(lrcGideKey(), true);
	}

	public void setLrcGide(boolean lrcGide) {
		putBoolean(lrcGideKey(), lrcGide);
	}

	/**
	 * 歌词大小
	 */
	private String lyricTextSizeKey() {
		return "preference_lyric_text_size";
	}

	public int getLyricTextSize() {
		return getInt(lyricTextSizeKey(), 16);
	}

	public void setLyricTextSize(int fontSize) {
		putInt(lyricTextSizeKey(), fontSize);
	}
}
