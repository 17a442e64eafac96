/*
 * Handles the positive button of the message dialog: the retry state's proceed result becomes the
 * controller's state, the next dialog renders, and this one leaves openDialogs; the button index
 * is ignored.
 */
package raft.jumpy.android.market_lite;

import android.content.DialogInterface;

final class MessageDialogOkListener implements
		DialogInterface.OnClickListener {

	final IxriliaController controller;

	final com.ixrilia.zc.state.RetryState state;

	MessageDialogOkListener(IxriliaController controller,
			com.ixrilia.zc.state.RetryState state) {
		this.controller = controller;
		this.state = state;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		controller.state = state.proceed();
		controller.render();
		controller.openDialogs.remove(dialog);

	}

}
