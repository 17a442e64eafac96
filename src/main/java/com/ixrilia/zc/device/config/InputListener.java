package com.ixrilia.zc.device.config;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrilia.controller.Connection;

/**
 * Interface that declares the methods that have to be implemented by objects
 * that want to receive input events.
 */
public interface InputListener extends Connection {
	/**
	 * Called when a motion event occurs
	 * 
	 * @param event that occurred
	 * @return true if event was consumed, false otherwise
	 */
	boolean onMotionEvent(MotionEvent event);

	/**
	 * Called when a key is pressed
	 * 
	 * @param keyCode of key that was pressed
	 * @param event that occurred
	 * @return true if event was consumed, false otherwise
	 */
	boolean onKeyDown(int keyCode, KeyEvent event);

	/**
	 * Called when a key is released
	 * 
	 * @param keycode of key that was released
	 * @param event that occurred
	 * @return true if event was consumed, false otherwise
	 */
	boolean onKeyUp(int keycode, KeyEvent event);
}
