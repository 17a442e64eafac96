/*
 * Answers the button of the payment error message by dismissing that dialog, and nothing more: no
 * payment or activity state changes here.
 */
package raft.jumpy.android.market_lite;

import android.content.DialogInterface;

/** Closes the payment error message. */
final class PaymentErrorListener implements DialogInterface.OnClickListener {

	final JumpyActivity activity;

	PaymentErrorListener(JumpyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
