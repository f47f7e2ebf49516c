/*
 * Turns raw touch events on a view into drag, click and drag-lifecycle callbacks, and consumes
 * every event. A down event starts a gesture and records the screen position. A move beyond the
 * touch slop on either axis reports the offset since the last reported point. An up event ends the
 * gesture and also counts as a click when no move passed the slop.
 */
package com.prisario.mediaplayer.player.floating;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import util.Logger;

public class FloatingTouchListener implements View.OnTouchListener {
	/**
	 * Stays zero until the first down event, then holds the system slop with a floor of 5 pixels;
	 * it is computed only once.
	 */
	private float touchSlop;
	private float lastX;
	private float lastY;
	private boolean dragging;
	private FloatingDragCallback callback;


	public FloatingTouchListener(FloatingDragCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Other actions, such as cancel, trigger no callback.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				callback.onDragStart();
				lastX = event.getRawX();
				lastY = event.getRawY();
				if (touchSlop == 0) {
					int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
					if (Logger.enabled)
							Log.e("VideoFloatingSize", "touchSlop:" + touchSlop);
					this.touchSlop = Math.max(5, touchSlop);
				}
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float currentX = event.getRawX();
				float currentY = event.getRawY();
				// Movement below the slop is not reported and does not move the reference point,
				// so it builds up until the threshold is crossed.
				if (Math.abs(currentX - lastX) >= touchSlop || Math.abs(currentY - lastY) >= touchSlop) {
					// The cast truncates: a move of 7.8 px reports 7, while lastX advances by the
					// full 7.8, so the fraction is dropped rather than carried.
					int offsetX = (int) (currentX - lastX);
					int offsetY = (int) (currentY - lastY);
					lastX = currentX;
					lastY = currentY;
					if (!dragging) dragging = true;
					callback.onDrag(v, offsetX, offsetY);
				}
				break;
			case MotionEvent.ACTION_UP:
				// onDragEnd is always reported before onClick, including for a plain tap.
				callback.onDragEnd();
				if (!dragging) callback.onClick(v);
				break;
		}
		return true;
	}

	public interface FloatingDragCallback {

		void onDragEnd();

		void onDragStart();

		void onClick(View v);

		void onDrag(View v, int offsetX, int offsetY);
	}
}
