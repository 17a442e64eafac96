/*
 * Asks the activity to set PayPal up in its no-server environment, with the same app id the live
 * and sandbox tasks use.
 */
package raft.jumpy.android.market_lite;

/** Pays with PayPal without a server. */
final class PayPalNonePaymentTask implements Runnable {

	final JumpyActivity activity;

	PayPalNonePaymentTask(JumpyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.initPayPal(JumpyActivity.PAYPAL_APP_ID, com.paypal.android.MEP.e.ENV_NONE);
	}
}
