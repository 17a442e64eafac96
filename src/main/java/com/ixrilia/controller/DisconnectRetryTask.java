package com.ixrilia.controller;

import android.util.Log;

import com.ixrilia.zc.device.config.InputListener;

import java.util.List;

// delayed disconnection, see UsbDetachReceiver
final class DisconnectRetryTask implements Runnable
{
	/**
	 * The registry's own list, locked the same way connect locks it.
	 */
	private final List connections;

	DisconnectRetryTask() {
		connections = HidConnector.connectionRegistry.getListeners();
	}
	
	private int retryCount;
	/**
	 * Checks at once, then up to five more times at 250 ms intervals, ending about 1.25 s after a
	 * broadcast.
	 */
	public final void requestDisconnect() { retryCount = 5; run(); }
	
	@Override 
	public final void run() {
		// Disconnect check
		boolean disconnected = false;
		synchronized(connections) {
			// An empty list ends the retries.
			if(connections.size() == 0) return;
			for (InputListener ls : (List<InputListener>) connections) {
				if (ls instanceof HidConnector) {
					HidConnector hid = (HidConnector) ls;
					// |= rather than || so every connector is checked.
					disconnected |= hid.notifyUsbDetached();
				}
			}
		}
		// disconnect again
		if (!disconnected && retryCount > 0) {
			Log.d(HidConnector.TAG, "tring to disconnect. trycnt=" + retryCount);
			--retryCount;
			HidConnector.mainHandler.postDelayed(this, 250);//4 times per 1 second
		}
	}
}
