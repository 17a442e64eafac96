package raft.jumpy.android.market_lite;

import android.app.ProgressDialog;

/**
 * Sets PayPal up off the UI thread, then closes the progress dialog and has the UI thread show the
 * PayPal dialog, or the error if setting up failed.
 */
final class PayPalInitThread extends Thread {

	final JumpyActivity activity;
	final String appId;
	final int environment;
	final ProgressDialog progressDialog;

	PayPalInitThread(JumpyActivity activity, String appId, int environment, ProgressDialog progressDialog) {
		this.activity = activity;
		this.appId = appId;
		this.environment = environment;
		this.progressDialog = progressDialog;
	}

	@Override
	public final void run() {
		// Blocks this thread until PayPal is set up, which is why it runs off the UI thread.
		com.paypal.android.MEP.e.a(activity, appId, environment);
		progressDialog.dismiss();
		// Dialogs are shown on the UI thread, so the next step goes through its handler.
		activity.handler.post(new ActivityTaskRunnable(activity));
	}
}
