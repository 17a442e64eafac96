/*
 * Handles cancellation of the message dialog from RenderRunnable: the retry state proceeds exactly
 * as with the OK button, then the controller re-renders and forgets the dialog.
 */
package raft.jumpy.android.market_lite;

import android.content.DialogInterface;

final class MessageDialogCancelListener implements
		DialogInterface.OnCancelListener {

	final IxriliaController controller;

	final com.ixrilia.zc.state.RetryState state;

	MessageDialogCancelListener(IxriliaController controller,
			com.ixrilia.zc.state.RetryState state) {
		this.controller = controller;
		this.state = state;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		controller.state = state.proceed();
		controller.render();
		controller.openDialogs.remove(dialog);
	}

}
