package raft.jumpy.android.market_lite;

/**
 * Runnable that shows the PayPal dialog on the UI thread once the PayPal set-up thread is done.
 */
final class ActivityTaskRunnable implements Runnable {
	final JumpyActivity activity;

	ActivityTaskRunnable(JumpyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.showPayPalDialog();
	}
}
