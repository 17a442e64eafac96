package com.ixrilia.zc.state;

/**
 * Interface implemented by listeners that receive updates from the connection
 * manager UI.
 */
public interface StateListener {
	/**
	 * Called when the current internal state is finished executing and waiting
	 * for input from the user.
	 */
	void onReady();

	/**
	 * Called to display messages to the user.
	 * 
	 * @param msg to be displayed.
	 */
	void onMessage(String msg);
}
