/*
 * A Gallery that ignores the system's key repeats for left and right. Instead it remembers the
 * pressed key and schedules its own repeat task 500 ms after the first press, cancelling it on
 * release.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Gallery;

public class JGallery extends Gallery {
	/**
	 * A copy of the last value passed to setAnimationDuration, readable inside the package.
	 */
	int animationDuration;
	/**
	 * The last left or right press, kept for the repeat task.
	 */
	int keyCode;
	KeyEvent keyEvent;

	private final Runnable repeatRunnable = new JGalleryRepeatTask(this);
	
	
	public JGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public JGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JGallery(Context context) {
		super(context);
	}
	
	@Override
	public void setAnimationDuration(int animationDuration) {
		this.animationDuration = animationDuration;
		super.setAnimationDuration(animationDuration);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Repeated key-down events are refused here; the posted task does the repeating
			// instead.
			if (event.getRepeatCount() > 0) {
				return false;
			}
			this.keyCode = keyCode;
			keyEvent = event;
			// Any earlier schedule is removed first, so only one repeat is pending at a time.
			getHandler().removeCallbacks(repeatRunnable);
			getHandler().postDelayed(repeatRunnable, 500);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Releasing left or right stops the pending repeat.
			getHandler().removeCallbacks(repeatRunnable);
		}
		return super.onKeyUp(keyCode, event);
	}
}
