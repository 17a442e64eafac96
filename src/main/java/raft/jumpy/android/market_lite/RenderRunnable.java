/*
 * Builds and shows the dialog for the controller's current state after IxriliaController.render
 * posts it to the activity's handler. The state's kind picks the dialog: 0 shows none, 1 a list of
 * options, 2 an indeterminate progress dialog, 3 a message with one button and an optional
 * timeout; any other kind also shows none. Each shown dialog joins openDialogs, and its listeners
 * later set controller.state and call render again, so one dialog leads to the next.
 */
package raft.jumpy.android.market_lite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

import java.util.Arrays;

final class RenderRunnable implements Runnable {

	final IxriliaController controller;

	RenderRunnable(IxriliaController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		switch (controller.state.getKind()) {

		case 0: // hidden
			Log.v("SkyMaze3D", "ixrilia:hiddenState");
			return;

		case 1: // user choice
			final com.ixrilia.zc.state.OptionsState os = (com.ixrilia.zc.state.OptionsState) controller.state;
			Log.v("SkyMaze3D",
					"ixrilia:user choice: " + Arrays.toString(os.getOptions()));

			final AlertDialog dialog = new AlertDialog.Builder(controller.activity)
					.setTitle(os.getTitle())
					.setItems(os.getOptions(), new ChoiceDialogClickListener(controller, os))
					.setCancelable(true)
					.setOnCancelListener(new ChoiceDialogCancelListener(controller, os)).create();
			// Registered before show() so dispose() can dismiss it; the two listeners remove it
			// again.
			controller.openDialogs.add(dialog);
			dialog.show();
			return;

		case 2: // processing
			final com.ixrilia.zc.state.AsyncState as = (com.ixrilia.zc.state.AsyncState) controller.state;
			Log.v("SkyMaze3D", "ixrilia:ProcessingDialogState, message: "
					+ as.getMessage() + ", cancelable: " + as.hasNextState());
			final ProgressDialog pd = new ProgressDialog(controller.activity);
			pd.setIndeterminate(true);
			pd.setIcon(R.drawable.ic_dialog_info);
			pd.setTitle(as.getTitle());
			pd.setMessage(as.getMessage());
			// Without a next state there is no cancel and no button, so the dialog closes through
			// onReady in ProcessingDialogCallback or through dispose().
			pd.setCancelable(as.hasNextState());
			pd.setOnCancelListener(new ProcessingDialogCancelListener(controller, as));
			if (as.hasNextState()) {
				pd.setButton(AlertDialog.BUTTON_POSITIVE, com.ixrilia.zc.state.AsyncState.getLabel(),
						new ProcessingDialogButtonListener(controller, as));
			}
			final com.ixrilia.zc.state.StateListener callback = new ProcessingDialogCallback(controller, pd, as);
			controller.openDialogs.add(pd);
			pd.show();
			as.setListener(callback);
			return;

		case 3: // message
			final com.ixrilia.zc.state.RetryState rs = (com.ixrilia.zc.state.RetryState) controller.state;
			Log.v("SkyMaze3D", "ixrilia:MessageDialogState, timeout: "
					+ rs.getTimeout() + ", message: " + rs.getMessage());
			// A non-zero getRetries() picks the alert icon, 0 the info icon.
			final AlertDialog dialog2 = new AlertDialog.Builder(controller.activity)
					.setTitle(rs.getTitle())
					.setMessage(rs.getMessage())
					.setIcon(
							(rs.getRetries() != 0 ? R.drawable.ic_dialog_alert
									: R.drawable.ic_dialog_info)).setCancelable(true)
					.setOnCancelListener(new MessageDialogCancelListener(controller, rs))
					.setPositiveButton(com.ixrilia.zc.state.RetryState.getLabel(), new MessageDialogOkListener(controller, rs))
					.create();
			// Timeouts of 0 or less leave the dialog up until answered; a timeout of 3000 posts a
			// task that closes it 3000 ms later.
			if (rs.getTimeout() > 0) {
				final long timeoutMs = rs.getTimeout();
				final MessageDialogTimeoutTask task = new MessageDialogTimeoutTask(controller,
						dialog2, rs);
				// Created once and kept on the controller; new Handler() binds to the looper of
				// the thread running this.
				if (controller.handler == null) {
					controller.handler = new Handler();
				}
				controller.handler.postDelayed(task, timeoutMs);
			}
			controller.openDialogs.add(dialog2);
			dialog2.show();
			return;
		}
	}

}
