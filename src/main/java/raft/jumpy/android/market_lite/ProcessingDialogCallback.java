/*
 * Listener the async state calls back while the processing dialog from RenderRunnable is up.
 */
package raft.jumpy.android.market_lite;

import android.app.ProgressDialog;
import android.util.Log;

final class ProcessingDialogCallback implements com.ixrilia.zc.state.StateListener {

	final IxriliaController controller;

	final ProgressDialog dialog;

	final com.ixrilia.zc.state.AsyncState state;

	ProcessingDialogCallback(IxriliaController controller, ProgressDialog dialog,
			com.ixrilia.zc.state.AsyncState state) {
		this.controller = controller;
		this.dialog = dialog;
		this.state = state;
	}

	@Override
	public final void onReady() {
		Log.v("SkyMaze3D", "ixrilia:processingDone");
		dialog.dismiss();
		// Completion takes proceedAlternate, unlike cancel and the button, which take proceedNext.
		controller.state = state.proceedAlternate();
		controller.render();
		controller.openDialogs.remove(dialog);

	}

	@Override
	public final void onMessage(String message) {
		Log.v("SkyMaze3D", "ixrilia:messageUpdated: " + message);
		// Message updates only change the dialog text; the state stays the same.
		dialog.setMessage(message);
	}

}
