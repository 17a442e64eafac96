/*
 * Closes a message dialog when the timeout that RenderRunnable scheduled for it runs out.
 */
package raft.jumpy.android.market_lite;

import android.app.AlertDialog;

final class MessageDialogTimeoutTask implements Runnable {

	final IxriliaController controller;

	final AlertDialog dialog;

	final com.ixrilia.zc.state.RetryState state;

	MessageDialogTimeoutTask(IxriliaController controller,
			AlertDialog dialog, com.ixrilia.zc.state.RetryState state) {
		this.controller = controller;
		this.dialog = dialog;
		this.state = state;
	}

	@Override
	public final void run() {
		if (dialog.isShowing()) {
			dialog.dismiss();
			// dismiss() does not fire the cancel listener, and this identity check skips
			// proceeding if the state already moved on.
			if (controller.state == state) {
				controller.state = state.proceed();
				controller.render();
			}
		}

	}

}
