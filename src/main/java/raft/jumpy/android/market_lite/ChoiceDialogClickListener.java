/*
 * Handles a tap on an item of the options dialog from RenderRunnable: the tapped index goes to the
 * options state's select, whose result becomes the controller's state before a re-render.
 */
package raft.jumpy.android.market_lite;

import android.content.DialogInterface;

final class ChoiceDialogClickListener implements
		DialogInterface.OnClickListener {

	final IxriliaController controller;

	final com.ixrilia.zc.state.OptionsState state;

	ChoiceDialogClickListener(IxriliaController controller,
			com.ixrilia.zc.state.OptionsState state) {
		this.controller = controller;
		this.state = state;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		controller.state = state.select(which);
		controller.render();
		controller.openDialogs.remove(dialog);
	}

}
