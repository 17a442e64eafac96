/*
 * Handles the button RenderRunnable adds to the processing dialog when the async state has a next
 * state; clicking moves to proceedNext, the same transition as cancelling, then re-renders and
 * forgets the dialog.
 */
package raft.jumpy.android.market_lite;

import android.content.DialogInterface;
import android.util.Log;

final class ProcessingDialogButtonListener implements
		DialogInterface.OnClickListener {

	final IxriliaController controller;

	final com.ixrilia.zc.state.AsyncState state;

	ProcessingDialogButtonListener(IxriliaController controller,
			com.ixrilia.zc.state.AsyncState state) {
		this.controller = controller;
		this.state = state;
	}

	@Override
	public final void onClick(DialogInterface dialog, int button) {
		Log.v("SkyMaze3D",
				"ixrilia:ProcessingDialogState, onCancelButtonClick");
		controller.state = state.proceedNext();
		controller.render();
		controller.openDialogs.remove(dialog);
	}

}
