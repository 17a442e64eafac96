/*
 * Accepting the mock payment dialog hands off to the activity's onPaymentComplete, the same call
 * WidgetListener makes when a purchase completes.
 */
package raft.jumpy.android.market_lite;

import android.content.DialogInterface;

/** The mock payment was accepted. */
final class MockPaymentOkListener implements DialogInterface.OnClickListener {

	final JumpyActivity activity;

	MockPaymentOkListener(JumpyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.onPaymentComplete();
	}
}
