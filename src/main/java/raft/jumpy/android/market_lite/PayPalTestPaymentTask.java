/*
 * Asks the activity to set PayPal up in its sandbox environment; the app id is the one the live
 * and no-server tasks pass.
 */
package raft.jumpy.android.market_lite;

/** Pays with PayPal's sandbox. */
final class PayPalTestPaymentTask implements Runnable {

	final JumpyActivity activity;

	PayPalTestPaymentTask(JumpyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.initPayPal(JumpyActivity.PAYPAL_APP_ID, com.paypal.android.MEP.e.ENV_SANDBOX);
	}
}
