package com.ixrilia.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered once by HidConnector's static block for USB detach and Bluetooth ACL disconnect
 * broadcasts.
 */
final class UsbDetachReceiver extends BroadcastReceiver 
{

	@Override
	public final void onReceive(Context context, Intent intent) {
		Log.i(getClass().getSimpleName(), "onReceive:" + intent.getAction());
			
		// disconnect detached devices, retrying a few times if none is gone yet
		HidConnector.disconnectRetry.requestDisconnect();
	}


}
