package raft.jumpy.android.market_lite;

import android.app.Dialog;
import android.view.View;

/** The PayPal button of the payment dialog: starts the payment. */
final class PayPalViewClickListener implements View.OnClickListener {

	final JumpyActivity activity;
	final Dialog dialog;

	PayPalViewClickListener(JumpyActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// Closes the payment dialog before the payment starts, so it is not left open behind it.
		dialog.dismiss();
		activity.startPayPalPayment();
	}
}
