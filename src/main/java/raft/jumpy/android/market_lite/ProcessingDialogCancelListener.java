/*
 * Handles cancellation of the processing dialog, which RenderRunnable makes cancelable only when
 * the async state has a next state; it moves to proceedNext like the button, renders, and forgets
 * the dialog.
 */
package raft.jumpy.android.market_lite;

import android.content.DialogInterface;
import android.util.Log;

final class ProcessingDialogCancelListener implements
		DialogInterface.OnCancelListener {

	final IxriliaController controller;

	final com.ixrilia.zc.state.AsyncState state;

	ProcessingDialogCancelListener(IxriliaController controller,
			com.ixrilia.zc.state.AsyncState state) {
		this.controller = controller;
		this.state = state;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		Log.v("SkyMaze3D", "ixrilia:ProcessingDialogState, onCancel");
		controller.state = state.proceedNext();
		controller.render();
		controller.openDialogs.remove(dialog);
	}

}
