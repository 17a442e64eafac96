package raft.jumpy.android.market_lite;

import android.content.DialogInterface;

/**
 * Runs the action of the payment method picked in the dialog.
 */
final class PaymentMethodClickListener implements DialogInterface.OnClickListener {

	final JumpyActivity activity;
	final Runnable[] actions;

	PaymentMethodClickListener(JumpyActivity activity, Runnable[] actions) {
		this.activity = activity;
		this.actions = actions;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is the picked row's index, so actions must hold one entry per row, in the dialog's
		// order.
		actions[which].run();
	}
}
