/*
 * Runs the floating lyric window shown over other apps: it builds the overlay view once, keeps it
 * in step with the player while shown, and saves the user's position, color, transparency, font
 * size and lock choices in MusicPreferences. show() inflates and wires the view on first use,
 * registers with AudioController, pushes the current player state and saved style into the views,
 * then adds the window. hide() unregisters and removes it. Touch, click and seek-bar callbacks
 * from the inflated layouts come back to this one object. It also acts as its own Runnable: posted
 * on the root view with a 5000 ms delay, it hides the controls, and a new touch cancels it.
 */
package com.prisario.music.model.lrc.desk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;

import app.dialog2.PlayerCallback;
import res.DrawableLoader;
import util.ColorUtils;
import desklyric.DeskLyricManager;
import lrc.PresetColorController;
import lyric.LyricBinder;
import playmode.ModeStyleUtil;
import playmode.PlayMode;
import app.music.MusicPreferences;
import app.music.PlayerActivityIntents;
import app.player4.AudioController;
import app.player4.ToastHelper;
import skin.Theme;
import util.AppHolder;
import util.DensityUtil;
import util.DrawableUtils;
import util.Logger;
import util.ScreenUtil;
import util.SdkVersion;
import util.ToastUtil;

/**
 * One instance is shared by every view it wires. The view fields stay null until the first show()
 * that succeeds, so only methods reached after that may use them freely.
 */
public class DeskLrcUiController
		implements PlayerCallback,
		View.OnClickListener,
		Runnable,
		SeekBar.SeekBarListener,
		DeskLrcDragLayout.OnTouchAndClickListener,
		DeskLrcRootLayout.OnActionListener {
	private DeskLrcRootLayout rootLayout;
	private LyricView lyricView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private View settingLayout;
	private ImageView playPauseButton;
	private ImageView randomButton;
	private ImageView modeButton;

	/**
	 * Gradient stops for the current-line color bar. A bar position p maps to the color at
	 * fraction p / 100 along this array.
	 */
	public static final int[] presetColors = {-11170817, -572604, -3053, -14745794, -16193834};

	/**
	 * Gradient stops for the other-lines color bar: the same five values as presetColors, with one
	 * more at the front.
	 */
	public static final int[] normalColors = {-1, -11170817, -572604, -3053, -14745794, -16193834};

	/**
	 * Font sizes are clamped to 14..24 and change in steps of 2 through changeFontSize.
	 */
	private static int maxFontSize = 24;
	private static int minFontSize = 14;
	private static int fontSizeStep = 2;

	private ViewFlipper viewFlipper;
	private TextView presetColorText;
	private TextView customColorText;
	private SeekBar currentColorBar;
	private SeekBar normalColorBar;
	private SeekBar alphaSeekBar;
	private ImageView fontZoomOutButton;
	private ImageView fontZoomInButton;

	private PresetColorController presetColorController;

	/**
	 * Largest allowed window y, found as screen height minus window height. moveBy clamps into
	 * 0..maxY, and refreshMaxY recomputes it after the window's height changes.
	 */
	private int maxY;

	/**
	 * Returns null when the loader finds no drawable. Otherwise the wrapped copy is tinted with
	 * one color picked by selected, and the callers use it for the shuffle icon.
	 */
	private Drawable createTintedDrawable(int resId, int normalColor, int selectedColor, boolean selected) {
		Drawable source = DrawableLoader.getDrawable(AppHolder.getInstance().getContext(), resId);
		if (source != null) {
			Drawable drawable = DrawableCompat.wrap(source);
			DrawableCompat.setTintList(drawable,
					ColorStateList.valueOf(selected ? selectedColor : normalColor));
			return drawable;
		}
		return null;
	}

	/**
	 * Runs its body only while rootLayout is null, so views, listeners and window params are set
	 * up once and reused across show/hide cycles. Any exception here is caught in show().
	 */
	private void createWindowView(Context context) {
		if (rootLayout == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			layoutParams = new WindowManager.LayoutParams();
			if (SdkVersion.isAtLeastO()) {
				layoutParams.type = 2038;
			} else {
				layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			}

			layoutParams.format = PixelFormat.RGBA_8888;
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			layoutParams.horizontalMargin = DensityUtil.dp2px(context, 10.0f);
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			layoutParams.x = 0;

			// Inflating through a themed wrapper lets the layout resolve AppTheme attributes even
			// when the caller passes a non-activity context.
			Context themedContext = new ContextThemeWrapper(context, R.style.AppTheme);
			rootLayout = (DeskLrcRootLayout) LayoutInflater.from(themedContext).inflate(R.layout.layout_desk_lrc, null);
			lyricView = rootLayout.findViewById(R.id.desk_lrc_view);
			modeButton = rootLayout.findViewById(R.id.desk_lrc_mode);
			randomButton = rootLayout.findViewById(R.id.desk_lrc_random);
			playPauseButton = rootLayout.findViewById(R.id.desk_lrc_play_pause);

			settingLayout = rootLayout.findViewById(R.id.setting_layout);
			viewFlipper = rootLayout.findViewById(R.id.viewFlipper);
			customColorText = rootLayout.findViewById(R.id.desk_lrc_custom_color);
			presetColorText = rootLayout.findViewById(R.id.desk_lrc_preset_color);
			currentColorBar = rootLayout.findViewById(R.id.desk_lrc_current_color_seekBar);
			normalColorBar = rootLayout.findViewById(R.id.desk_lrc_normal_color_seekBar);
			presetColorController = new PresetColorController(themedContext,
					rootLayout.findViewById(R.id.recyclerview),
					lyricView,
					currentColorBar,
					normalColorBar);
			alphaSeekBar = rootLayout.findViewById(R.id.desk_lrc_alpha_seekBar);

			fontZoomOutButton = rootLayout.findViewById(R.id.desk_lrc_font_zoom_out);
			fontZoomInButton = rootLayout.findViewById(R.id.desk_lrc_font_zoom_in);

			rootLayout.findViewById(R.id.desk_lrc_previous).setOnClickListener(this);
			rootLayout.findViewById(R.id.desk_lrc_next).setOnClickListener(this);
			rootLayout.findViewById(R.id.desk_lrc_local).setOnClickListener(this);
			rootLayout.findViewById(R.id.desk_lrc_cancel).setOnClickListener(this);
			rootLayout.findViewById(R.id.desk_lrc_lock).setOnClickListener(this);
			rootLayout.findViewById(R.id.desk_lrc_setting).setOnClickListener(this);
			playPauseButton.setOnClickListener(this);
			randomButton.setOnClickListener(this);
			modeButton.setOnClickListener(this);
			presetColorText.setOnClickListener(this);
			customColorText.setOnClickListener(this);
			fontZoomOutButton.setOnClickListener(this);
			fontZoomInButton.setOnClickListener(this);

			currentColorBar.setOnSeekBarChangeListener(this);
			normalColorBar.setOnSeekBarChangeListener(this);
			alphaSeekBar.setOnSeekBarChangeListener(this);

			// Color bars run 0..100 so progress / 100 gives a gradient fraction. Alpha runs 0..60
			// and is offset by 40 elsewhere, giving transparency 0.40..1.00.
			currentColorBar.setMax(100);
			normalColorBar.setMax(100);
			alphaSeekBar.setMax(60);
			currentColorBar.setProgressDrawable(ColorUtils.createGradientDrawable(context, presetColors));
			normalColorBar.setProgressDrawable(ColorUtils.createGradientDrawable(context, normalColors));
			alphaSeekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x66FFFFFF, 0xFFFFFFFF, 0));

			// Measures the root only if it has no measured size yet, before the height is used for
			// maxY.
			if (rootLayout.getMeasuredHeight() == 0) {
				rootLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			}
			maxY = ScreenUtil.getScreenHeight(themedContext) - rootLayout.getHeight();
			// Restores the saved y position, or uses the middle of the allowed range when nothing
			// is saved.
			layoutParams.y = MusicPreferences.getInstance().getDeskLrcPosition(maxY / 2);
			moveBy(0, false);

			rootLayout.setOnActionListener(this);
			((DeskLrcDragLayout) rootLayout.findViewById(R.id.desk_lrc_parent_layout))
					.setOnTouchAndClickListener(this);
		}
	}

	/**
	 * Clamps the new y into 0..maxY. For example, y 100 with dy -150 gives max(0, -50) = 0. The
	 * window is updated only when attached. The position is saved only for user drags (manual
	 * true).
	 */
	private void moveBy(float dy, boolean manual) {
		if (!isAttached())
			return;
		layoutParams.y = (int) Math.max(0, Math.min(maxY, layoutParams.y + dy));
		windowManager.updateViewLayout(rootLayout, layoutParams);
		if (manual) {
			MusicPreferences.getInstance().setDeskLrcPosition(layoutParams.y);
		}
	}

	/**
	 * Switches the tab highlight and flipper page: 0 is the preset page, 1 is the custom page.
	 * When updateByClick is true, as in show(), it also restores the saved selection. In custom
	 * mode that means both bar positions, thumb colors and lyric colors, each computed from
	 * position / 100.
	 */
	private void updateColorMode(boolean presetMode, boolean updateByClick) {
		presetColorText.setSelected(presetMode);
		customColorText.setSelected(!presetMode);
		viewFlipper.setDisplayedChild(presetMode ? 0 : 1);
		if (updateByClick) {
			if (presetMode) {
				presetColorController.updateSelection();
			} else {
				int currentPosition = MusicPreferences.getInstance().getDeskLrcCustomCurrentColorPosition();
				currentColorBar.setProgress(currentPosition);
				int currentColor = ColorUtils.getColorAt(DeskLrcUiController.presetColors, currentPosition / 100.0f);
				currentColorBar.setThumbColor(currentColor);
				lyricView.setCurrentTextColor(currentColor);

				int normalPosition = MusicPreferences.getInstance().getDeskLrcCustomNormalColorPosition();
				normalColorBar.setProgress(normalPosition);
				int normalColor = ColorUtils.getColorAt(
						DeskLrcUiController.normalColors,
						normalPosition / 100.0f);
				normalColorBar.setThumbColor(normalColor);
				lyricView.setNormalTextColor(normalColor);
			}
		}
	}

	/**
	 * Reads the saved size and moves one step, clamped to the limits. It saves and applies only on
	 * a real change: at 24, zoom in gives 26, which is clamped back to 24, so nothing is written.
	 * At 15, zoom out gives 13, which is clamped to 14.
	 */
	private void changeFontSize(boolean zoomIn) {
		int currentSize = MusicPreferences.getInstance().getDeskLrcSize();
		int fontSize;
		if (zoomIn) {
			fontSize = currentSize + fontSizeStep;
			if (fontSize > maxFontSize) {
				fontSize = maxFontSize;
			}
		} else {
			fontSize = currentSize - fontSizeStep;
			if (fontSize < minFontSize) {
				fontSize = minFontSize;
			}
		}
		if (fontSize != currentSize) {
			MusicPreferences.getInstance().setDeskLrcSize(fontSize);
			lyricView.setTextSize(fontSize);
			updateFontZoomState(fontSize);
		}
	}

	/**
	 * Reverses the alpha bar mapping: a saved alpha of 0.6 puts the bar near progress 60 - 40 =
	 * 20. It then applies the saved font size and the zoom button states.
	 */
	private void applySavedStyle() {
		float alpha = MusicPreferences.getInstance().getDeskLrcAlpha();
		alphaSeekBar.setProgress((int) (alpha * 100) - 40);
		lyricView.setAlpha(alpha);

		int lrcFontSize = MusicPreferences.getInstance().getDeskLrcSize();
		lyricView.setTextSize(lrcFontSize);
		updateFontZoomState(lrcFontSize);
	}

	/**
	 * Both buttons start selected. Only the one whose limit is reached is cleared: zoom in at 24,
	 * zoom out at 14. A size between the limits leaves both selected.
	 */
	private void updateFontZoomState(int fontSize) {
		fontZoomInButton.setSelected(true);
		fontZoomOutButton.setSelected(true);
		if (fontSize == maxFontSize) {
			fontZoomInButton.setSelected(false);
		} else if (fontSize == minFontSize) {
			fontZoomOutButton.setSelected(false);
		}
	}

	/**
	 * Posted so the height is read after the next layout pass, once visibility or text size
	 * changes have taken effect. Reading it at once could still give the old height.
	 */
	private void refreshMaxY() {
		rootLayout.post(new Runnable() {

			@Override
			public void run() {
				maxY = ScreenUtil.getScreenHeight(settingLayout.getContext()) - rootLayout.getHeight();
			}
		});
	}

	/**
	 * The remaining PlayerCallback methods are called by AudioController only between addListener
	 * in show() and removeListener in hide().
	 */
	@Override
	public void onPlayingChanged(boolean isPlaying) {
		playPauseButton.setSelected(isPlaying);
	}

	@Override
	public void onDataChanged(Object data) {
	}

	/**
	 * The shuffle icon is tinted with the second color when shuffle is on and the first when it is
	 * off. The mode button shows the icon for the current mode.
	 */
	@Override
	public void onPlayModeChanged() {
		PlayMode playMode = AudioController.getInstance().getPlayMode();
		randomButton.setImageDrawable(
				createTintedDrawable(R.drawable.vector_mode_random, 0x80FFFFFF, 0xFFFFFFFF, playMode.isShuffle()));
		modeButton.setImageResource(ModeStyleUtil.getModeIcon(playMode));
	}

	@Override
	public void onPositionChanged(int currentIndex) {
		lyricView.setCurrentTime(currentIndex);
	}

	/**
	 * Saves only when a drag ends; onProgressChanged previews colors and alpha live. Dragging
	 * either color bar sets the preset position to -1, which show() and the settings button then
	 * read as custom mode.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar == currentColorBar) {
			MusicPreferences.getInstance().setDeskLrcCustomCurrentColorPosition(seekBar.getProgress());
			MusicPreferences.getInstance().setDeskLrcPresetColorPosition(-1);
			presetColorController.clearSelection();
		} else if (seekBar == normalColorBar) {
			MusicPreferences.getInstance().setDeskLrcCustomNormalColorPosition(seekBar.getProgress());
			MusicPreferences.getInstance().setDeskLrcPresetColorPosition(-1);
			presetColorController.clearSelection();
		} else if (seekBar == alphaSeekBar) {
			// Inverse of the bar offset: progress 20 gives (20 + 40) / 100 = 0.6.
			float alpha = (seekBar.getProgress() + 40) / 100f;
			MusicPreferences.getInstance().setDeskLrcAlpha(alpha);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onMusicChanged(Music music) {
		LyricBinder.setMusic(lyricView, music);
		randomButton.setSelected(AudioController.getInstance().getPlayMode().isShuffle());
	}

	@Override
	public void onPlayListChanged() {
	}

	/**
	 * Only user drags preview. Programmatic setProgress calls in updateColorMode and
	 * applySavedStyle are ignored here because those paths apply colors and alpha themselves.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// 只根据进度条的进度改变歌词颜色
			if (seekBar == currentColorBar) {
				int textColor = ColorUtils.getColorAt(presetColors, progress / 100.0f);
				currentColorBar.setThumbColor(textColor);
				lyricView.setCurrentTextColor(textColor);
			} else if (seekBar == normalColorBar) {
				int textColor = ColorUtils.getColorAt(normalColors, progress / 100.0f);
				normalColorBar.setThumbColor(textColor);
				lyricView.setNormalTextColor(textColor);
			} else if (seekBar == alphaSeekBar) {
				lyricView.setAlpha((progress + 40) / 100f);
			}
		}
	}

	/**
	 * Pressing the window cancels any pending auto-hide so the controls stay up during the
	 * gesture. onTouchUp posts it again.
	 */
	@Override
	public void onTouchDown(View v) {
		rootLayout.removeCallbacks(this);
	}

	/**
	 * Toggles the controls, using the top bar's visibility as the current state.
	 */
	@Override
	public void onContentClick(View v) {
		if (rootLayout.findViewById(R.id.desk_lrc_top).getVisibility() == View.VISIBLE) {
			setControlsVisible(false);
		} else {
			setControlsVisible(true);
		}
	}

	@Override
	public void onMove(View v, float moveDistance) {
		// The drag distance is cut to whole pixels, and the new position is saved.
		moveBy((int) moveDistance, true);
	}

	@Override
	public void onTouchUp(View v) {
		rootLayout.postDelayed(this, 5000);
	}

	/**
	 * A cancelled gesture hides the controls if they are up. Unlike onTouchUp, it posts no new
	 * auto-hide.
	 */
	@Override
	public void onTouchCancel(View v) {
		if (rootLayout.findViewById(R.id.desk_lrc_top).getVisibility() == View.VISIBLE) {
			setControlsVisible(false);
		}
	}

	/**
	 * Does nothing if creating the view failed or the view already has a parent. Repeat calls
	 * therefore never register the listener twice or add the window a second time.
	 */
	public void show(Context context) {
		try {
			createWindowView(context);
		} catch (Exception e) {
			Logger.error("DeskLurUiController", e);
		}
		if (rootLayout == null || rootLayout.getParent() != null) {
			return;
		}
		// Texts are set again on every show so they follow the current locale. refreshTexts does
		// the same on configuration changes.
		presetColorText.setText(R.string.preset_color);
		customColorText.setText(R.string.custom_color);
		((TextView) rootLayout.findViewById(R.id.title1)).setText(R.string.present);
		((TextView) rootLayout.findViewById(R.id.title2)).setText(R.string.next_sentence);
		((TextView) rootLayout.findViewById(R.id.title3)).setText(R.string.transparency);

		// Registers first, then calls each callback by hand so the view shows the current mode,
		// track, position and play state before the window appears.
		AudioController.getInstance().addListener(this);
		onPlayModeChanged();
		onMusicChanged(AudioController.getInstance().getCurrentMusic());
		onPositionChanged(AudioController.getInstance().getPosition());
		onPlayingChanged(AudioController.getInstance().isPlaying());

		setLocked(MusicPreferences.getInstance().isDeskLrcLock(), false);
		setControlsVisible(!MusicPreferences.getInstance().isDeskLrcLock());
		// A saved preset position of -1 means custom mode. Any other value selects the preset
		// page.
		updateColorMode(MusicPreferences.getInstance().getDeskLrcPresetColorPosition() == -1 ? false : true, true);
		applySavedStyle();
		try {
			// The auto-hide is armed only if adding the window succeeded. A failure is logged, and
			// the view stays unattached.
			windowManager.addView(rootLayout, layoutParams);
			rootLayout.postDelayed(this, 5000);
		} catch (Exception e) {
			Logger.error("DeskLurUiController", e);
		}
	}

	/**
	 * Does nothing unless attached. The finally block detaches the view from any parent that
	 * remains if removeView threw, so isAttached() then reports false and a later show() can add
	 * it again.
	 */
	public void hide() {
		if (isAttached()) {
			AudioController.getInstance().removeListener(this);
			try {
				rootLayout.removeCallbacks(this);
				windowManager.removeView(rootLayout);
			} catch (Exception e) {
				Logger.error("DeskLurUiController", e);
			} finally {
				if (rootLayout.getParent() != null) {
					((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
				}
			}
		}
	}

	/**
	 * Attachment is judged by the view having a parent, not by any separate flag.
	 */
	public boolean isAttached() {
		return rootLayout != null && rootLayout.getParent() != null;
	}

	/**
	 * Safe to call before the first show(), since it returns while the view is not yet created.
	 */
	public void refreshTexts(Configuration newConfig) {
		if (rootLayout == null) {
			return;
		}
		presetColorText.setText(R.string.preset_color);
		customColorText.setText(R.string.custom_color);
		((TextView) rootLayout.findViewById(R.id.title1)).setText(R.string.present);
		((TextView) rootLayout.findViewById(R.id.title2)).setText(R.string.next_sentence);
		((TextView) rootLayout.findViewById(R.id.title3)).setText(R.string.transparency);
		onMusicChanged(AudioController.getInstance().getCurrentMusic());
	}

	@Override
	public void onClick(View v) {
		// Lock and close go through DeskLyricManager, not straight to this object. Play actions go
		// to AudioController, and the resulting state reaches the views through the player
		// callbacks.
		switch (v.getId()) {
			case R.id.desk_lrc_cancel:
				DeskLyricManager.getInstance().setShown(false);
				break;
			case R.id.desk_lrc_previous:
				AudioController.getInstance().previous();
				break;
			case R.id.desk_lrc_play_pause:
				AudioController.getInstance().playOrPause();
				break;
			case R.id.desk_lrc_next:
				AudioController.getInstance().playNext();
				break;
			case R.id.desk_lrc_lock:
				DeskLyricManager.getInstance().setLocked(true);
				break;
			case R.id.desk_lrc_random:
				AudioController.getInstance().toggleShuffle();
				break;
			case R.id.desk_lrc_mode:
				PlayMode mode = ModeStyleUtil.getNextPlayMode(AudioController.getInstance().getPlayMode());
				AudioController.getInstance().setPlayMode(mode);
				break;
			case R.id.desk_lrc_local:
				Context cntext = AppHolder.getInstance().getContext();
				cntext.startActivity(
						PlayerActivityIntents.createLaunchIntent(cntext));
				(new ToastHelper(cntext)).show(R.string.start_page_tip);
				break;
			// Toggles the settings panel and its backdrop together. Opening it resets the color
			// page without restoring saved values. Both branches change the window height, so maxY
			// is refreshed.
			case R.id.desk_lrc_setting:
				if (settingLayout.getVisibility() == View.VISIBLE) {
					settingLayout.setVisibility(View.GONE);
					rootLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.GONE);
				} else {
					settingLayout.setVisibility(View.VISIBLE);
					rootLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.VISIBLE);
					updateColorMode(
							MusicPreferences.getInstance().getDeskLrcPresetColorPosition() == -1 ? false : true,
							false);
				}
				refreshMaxY();
				break;
			case R.id.desk_lrc_preset_color:
				updateColorMode(true, false);
				break;
			case R.id.desk_lrc_custom_color:
				updateColorMode(false, false);
				break;
			case R.id.desk_lrc_font_zoom_out:
				changeFontSize(false);
				refreshMaxY();
				break;
			case R.id.desk_lrc_font_zoom_in:
				changeFontSize(true);
				refreshMaxY();
				break;
		}
	}

	/**
	 * Locking adds FLAG_NOT_TOUCHABLE, so touches pass through to whatever is below; unlocking
	 * clears it. On Android S and above the window alpha is also set to 0.7 when locked and 1.0
	 * when unlocked. The params are pushed only if the window is attached; otherwise they apply
	 * when it is next added.
	 */
	public void setLocked(boolean locked, boolean showToast) {
		if (locked) {
			if (SdkVersion.isAtLeastS()) {
				layoutParams.alpha = 0.7f;
			}
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		} else {
			if (SdkVersion.isAtLeastS()) {
				layoutParams.alpha = 1.0f;
			}
			layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		}

		if (isAttached()) {
			windowManager.updateViewLayout(rootLayout, layoutParams);
		}
		// A tip id of 0 means no toast, which is the result whenever showToast is false. A lock
		// tip uses the second wording only when notification unlock is supported and the
		// old_notification preference is off.
		int tip = 0;
		if (showToast) {
			if (locked) {
				if (SdkVersion.supportsNotificationUnlock()
						&& !MusicPreferences.getInstance().getBoolean("old_notification", false)) {
					tip = R.string.desk_lrc_locked_tips_2;
				} else {
					tip = R.string.desk_lrc_locked_tips;
				}
			} else {
				tip = R.string.desk_lrc_unlocked_tips;
			}
		}
		if (tip != 0) {
			ToastUtil.show(AppHolder.getInstance().getContext(), tip);
		}
	}

	@Override
	public void applyTheme(Theme theme) {
	}

	/**
	 * Auto-hide task posted by show() and onTouchUp(), and removed by onTouchDown() and hide().
	 */
	@Override
	public void run() {
		setControlsVisible(false);
	}

	/**
	 * Showing the controls clears FLAG_NOT_TOUCH_MODAL and FLAG_NOT_FOCUSABLE, so the window can
	 * take focus and claims every touch. Hiding them sets both flags, so touches outside go to the
	 * windows below and key input is not taken. Hiding also closes the settings panel. Safe before
	 * the view is created, and the window is updated only while attached.
	 */
	public void setControlsVisible(boolean show) {
		if (rootLayout == null) {
			return;
		}
		if (show) {
			rootLayout.findViewById(R.id.desk_lrc_top).setVisibility(View.VISIBLE);
			rootLayout.findViewById(R.id.desk_lrc_bottom).setVisibility(View.VISIBLE);
			rootLayout.findViewById(R.id.desk_lrc_content).setBackgroundResource(R.drawable.shape_desk_lrc);
			rootLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.GONE);
			layoutParams.flags &= ~(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} else {
			rootLayout.findViewById(R.id.desk_lrc_top).setVisibility(View.INVISIBLE);
			rootLayout.findViewById(R.id.desk_lrc_bottom).setVisibility(View.GONE);
			rootLayout.findViewById(R.id.desk_lrc_content).setBackgroundResource(R.color.transparent);
			settingLayout.setVisibility(View.GONE);
			rootLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.GONE);
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}
		if (isAttached()) {
			windowManager.updateViewLayout(rootLayout, layoutParams);
		}
		refreshMaxY();
	}
}
