/*
 * Shows video in a floating overlay window, plus a full-screen hint overlay while the video window
 * is being dragged. The constructor prepares layout params for both windows. showFloat attaches
 * the video window and registers a configuration-change receiver, and dismiss unregisters the
 * receiver and detaches the window. Touches on the video window come back through the drag
 * callbacks. Dragging the float_move view resizes the window, dragging anywhere else moves it, and
 * the start and end of a drag show and hide the hint window. Ending a drag with the window
 * reaching the screen bottom stops playback.
 */
package com.prisario.mediaplayer.player.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;

import util.AppHolder;
import util.ContextUtil;
import util.DensityUtil;
import util.Logger;
import util.ScreenUtil;

import app.evronex.FloatingVideoView;
import app.player.SurfaceOutput;
import app.playback.VideoController;

import math.MathUtil;

public class VideoFloatingHelper implements FloatingTouchListener.FloatingDragCallback {
	private final WindowManager windowManager;
	private final WindowManager.LayoutParams windowParams;
	private FloatingVideoView floatView;
	private FrameLayout tipsView;
	private TextView tipsText;
	private final Context context;
	/**
	 * Set during moves when the window's bottom edge reaches the screen height; onDragEnd reads it
	 * to decide whether to close playback.
	 */
	private boolean atBottom = false;
	private int screenWidth;
	private int minWidth;
	private int defaultWidth;
	/**
	 * lastX and lastY hold the last placed window position and are read by the configuration
	 * receiver.
	 */
	private int lastX;
	private int lastY;
	/**
	 * Non-null while registered; showFloat sets it and removeFloatView clears it.
	 */
	private ConfigChangeReceiver configReceiver;
	private final WindowManager tipsWindowManager;
	private final WindowManager.LayoutParams tipsParams;

	public class ConfigChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				if (windowManager == null) return;
				// Uses the saved y as the new x and the saved x as the new y, so a saved position
				// of (6dp, 60dp) becomes (60dp, 6dp), then clamps it to the left, right and top
				// edges.
				windowParams.x = lastY;
				windowParams.y = lastX;
				if (windowParams.x <= 0) windowParams.x = 0;
				if (windowParams.x + windowParams.width >= ScreenUtil.getScreenWidth(VideoFloatingHelper.this.context))
						windowParams.x = ScreenUtil.getScreenWidth(VideoFloatingHelper.this.context) - windowParams.width;
				if (windowParams.y <= 0) windowParams.y = 0;
				windowManager.updateViewLayout(floatView, windowParams);
			}
		}
	}

	public VideoFloatingHelper() {
		context = AppHolder.getInstance().getContext();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowParams = new WindowManager.LayoutParams();
		windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		windowParams.format = PixelFormat.RGBA_8888;
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;

		screenWidth = ScreenUtil.getBaseWidth(context);
		// For a base width of 1080 px this gives a minimum of 540, a default of 648 and a starting
		// height of 364.
		minWidth = (int) (screenWidth * 0.5F);
		defaultWidth = (int) (screenWidth * 0.6f);
		lastX = DensityUtil.dp2px(context, 6f);
		lastY = DensityUtil.dp2px(context, 60f);
		windowParams.x = DensityUtil.dp2px(context, 6f);
		windowParams.y = DensityUtil.dp2px(context, 60f);
		windowParams.width = defaultWidth;
		windowParams.height = heightForWidth(defaultWidth);
		tipsWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		tipsParams = new WindowManager.LayoutParams();
		tipsParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		tipsParams.format = PixelFormat.RGBA_8888;
		tipsParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

		int sdk = Build.VERSION.SDK_INT;
		if (tipsWindowManager != null) {
			Display display = tipsWindowManager.getDefaultDisplay();
			Point point = new Point();
			display.getRealSize(point);
			// The hint window spans the real display size, plus 64dp in height when a navigation
			// bar is present and 24dp otherwise.
			tipsParams.width = point.x;
			if (ScreenUtil.hasNavigationBar(context))
					tipsParams.height = point.y + DensityUtil.dp2px(context, 64f);
			else tipsParams.height = point.y + DensityUtil.dp2px(context, 24f);
		} else {
			tipsParams.width = ScreenUtil.getScreenWidth(context);
			tipsParams.height = ScreenUtil.getScreenHeight(context);
		}

		// Below Android O the windows use TYPE_PHONE, otherwise TYPE_APPLICATION_OVERLAY; both
		// windows always share the same type.
		if (sdk < Build.VERSION_CODES.O) {
			windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			tipsParams.type = windowParams.type;
		} else {
			windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			tipsParams.type = windowParams.type;
		}
	}


	/**
	 * 显示浮动视频
	 */
	private void showFloatView() {
		if (floatView == null) {
			ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.AppTheme);
			floatView = new FloatingVideoView(ctw);
			// The listener reports back to this helper, so touches on floatView reach onDrag,
			// onClick, onDragStart and onDragEnd.
			floatView.setGestureDetector(new FloatingTouchListener(this));
		}
		// Attaches only when not already attached, so a repeated showFloat while visible does not
		// add the view again.
		if (floatView.getParent() == null) {
			VideoController.getInstance().applyPlayerState(SurfaceOutput.createSurfaceAlt(null));
			try {
				windowManager.addView(floatView, windowParams);
				// After adding, the position resets to 6dp, 60dp and is saved as lastX/lastY, so
				// each show starts at the same spot; the width from earlier resizing is kept.
				windowParams.x = DensityUtil.dp2px(context, 6f);
				windowParams.y = DensityUtil.dp2px(context, 60f);
				lastX = windowParams.x;
				lastY = windowParams.y;
				windowManager.updateViewLayout(floatView, windowParams);
			} catch (Exception e) {
				// A failure to add or update is only logged.
				Logger.error("VideoFloatingHelper", e);
			}
		}
	}

	private void createTipsView() {
		if (tipsView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			tipsView = (FrameLayout) inflater.inflate(R.layout.video_layout_bottom_tips_window, null);
			tipsText = tipsView.findViewById(R.id.tv_main_show_window1);
		}
	}

	private int heightForWidth(int with) {
		// 16:9 with integer division, for example 648 * 9 / 16 = 364, with the remainder dropped.
		return with * 9 / 16;
	}

	/**
	 * 移除浮动视频
	 */
	private void removeFloatView() {
		// The receiver is unregistered and the field cleared, so a second call without an
		// intervening showFloat does nothing more.
		if (configReceiver != null) {
			context.unregisterReceiver(configReceiver);
			configReceiver = null;
		}
		// floatView is created in showFloatView, so this needs showFloat to have run at least
		// once.
		if (floatView.getParent() != null) {
			try {
				windowManager.removeView(floatView);
			} catch (Exception e) {
				Logger.error("VideoFloatingHelper", e);
			}
		}
	}

	@Override
	public void onDragEnd() {
		hideTipsWindow();
		if (atBottom) {
			hideTipsWindow();
			// Reaching the bottom closes playback: the surface output is set to empty, then the
			// controller is stopped.
			VideoController.getInstance().applyPlayerState(SurfaceOutput.createEmpty());
			VideoController.getInstance().stopAndClose();
		}
	}

	@Override
	public void onDragStart() {
		showTipsWindow();
	}

	@Override
	public void onClick(View v) {
		// A tap on the resize handle does nothing; a tap elsewhere toggles the controller.
		if (v.getId() == R.id.float_move) return;
		floatView.toggleController();
	}

	@Override
	public void onDrag(View v, int offsetX, int offsetY) {
		if (v.getId() == R.id.float_move) {
			// Only the horizontal offset resizes the window. For example, 648 + 100 = 748 stays
			// within [540, 1080], and the height follows at 16:9.
			int newWidth = MathUtil.clamp(windowParams.width + offsetX, minWidth, screenWidth);
			if (windowParams.width != newWidth) {
				windowParams.width = newWidth;
				windowParams.height = heightForWidth(newWidth);
				windowManager.updateViewLayout(floatView, windowParams);
				if (defaultWidth != 0) {
					// Scale is relative to the default width and clamped to 0.7..1.3: 748/648
					// gives about 1.15, while 1080/648 gives 1.67, which is capped at 1.3.
					float fraction = MathUtil.clamp((newWidth * 1.0f / defaultWidth), 0.7f, 1.3f);
					floatView.setScale(fraction);
				}
			}
		} else {
			// Left, top and right edges are clamped, but the bottom is not, so the window can pass
			// the screen bottom and set atBottom.
			windowParams.x += offsetX;
			windowParams.y += offsetY;
			if (windowParams.x <= 0) windowParams.x = 0;
			if (windowParams.x + windowParams.width >= ScreenUtil.getScreenWidth(context)) windowParams.x = ScreenUtil.getScreenWidth(context) - windowParams.width;
			if (windowParams.y <= 0) windowParams.y = 0;
			// For example, y 1700 plus height 364 against a 2040 px screen height gives true.
			atBottom = windowParams.y + windowParams.height >= ScreenUtil.getScreenHeight(context);
			if (atBottom && tipsView != null)
					tipsText.setBackgroundResource(R.drawable.video_shape_float_gradient_red);
			else tipsText.setBackgroundResource(R.drawable.video_shape_float_gradient);
			// The saved position is what the configuration receiver later reads.
			lastX = windowParams.x;
			lastY = windowParams.y;
			windowManager.updateViewLayout(floatView, windowParams);
		}
	}


	public void dismiss() {
		removeFloatView();
	}

	public void hideTipsWindow() {
		try {
			// Removing a view that is not attached throws; the exception is caught and logged.
			tipsWindowManager.removeView(tipsView);
		} catch (Exception e) {
			Logger.error("VideoFloatingHelper", e);
		}
	}

	// 展示提示view
	public void showTipsWindow() {
		createTipsView();
		try {
			// The view is attached first, then resized to the current real display size, which may
			// differ from the size measured in the constructor.
			tipsWindowManager.addView(tipsView, tipsParams);

			Display display = tipsWindowManager.getDefaultDisplay();
			Point point = new Point();
			display.getRealSize(point);
			tipsParams.width = point.x;
			if (ScreenUtil.hasNavigationBar(context))
					tipsParams.height = point.y + DensityUtil.dp2px(context, 64f);
			else tipsParams.height = point.y + DensityUtil.dp2px(context, 24f);
			tipsWindowManager.updateViewLayout(tipsView, tipsParams);
		} catch (Exception e) {
			Logger.error("VideoFloatingHelper", e);
		}
	}

	public void showFloat() {
		// Clears any bottom state left from an earlier drag, and the hint text goes back to its
		// normal background.
		atBottom = false;
		showFloatView();
		if (tipsText != null) tipsText.setBackgroundResource(R.drawable.video_shape_float_gradient);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		// A receiver is registered only when none is registered yet; dismiss unregisters it.
		if (configReceiver == null) {
			configReceiver = new ConfigChangeReceiver();
			ContextUtil.registerReceiver(context, configReceiver, filter, true);
		}
	}
}
