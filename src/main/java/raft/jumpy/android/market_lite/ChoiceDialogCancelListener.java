/*
 * Handles cancellation of the options dialog that RenderRunnable builds: the options state's
 * fallback becomes the controller's state, then it renders again and forgets the dialog.
 */
package raft.jumpy.android.market_lite;

import android.content.DialogInterface;

final class ChoiceDialogCancelListener implements
		DialogInterface.OnCancelListener {

	final IxriliaController controller;

	final com.ixrilia.zc.state.OptionsState state;

	ChoiceDialogCancelListener(IxriliaController controller,
			com.ixrilia.zc.state.OptionsState state) {
		this.controller = controller;
		this.state = state;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		controller.state = state.chooseFallback();
		controller.render();
		controller.openDialogs.remove(dialog);
	}

}
