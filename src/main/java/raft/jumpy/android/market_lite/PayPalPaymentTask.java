/*
 * Asks the activity to set PayPal up for live payments; only the environment differs from the
 * sandbox and no-server tasks.
 */
package raft.jumpy.android.market_lite;

/** Pays with PayPal, live. */
final class PayPalPaymentTask implements Runnable {

	final JumpyActivity activity;

	PayPalPaymentTask(JumpyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.initPayPal(JumpyActivity.PAYPAL_APP_ID, com.paypal.android.MEP.e.ENV_LIVE);
	}
}
