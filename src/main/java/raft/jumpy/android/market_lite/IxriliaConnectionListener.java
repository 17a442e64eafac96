/*
 * Relays ixrilia controller events to IxriliaController. Connection events are only logged; a
 * state-change event copies the state machine's current state into controller.state and, when the
 * event is pressed while idle, replaces it with the result of disconnect() and renders if the game
 * is resumed.
 */
package raft.jumpy.android.market_lite;

import android.util.Log;

final class IxriliaConnectionListener implements com.ixrilia.controller.event.ControllerListener {

	final IxriliaController controller;

	IxriliaConnectionListener(IxriliaController controller) {
		this.controller = controller;
	}

	@Override
	public final void onEvent(com.ixrilia.controller.event.ControllerEvent ev) {
		Log.v("SkyMaze3D",
				"connected to: " + ev.getController().getState());
	}

	@Override
	public final void onStateChanged(com.ixrilia.controller.event.StateEvent ev) {
		Log.v("SkyMaze3D", "disconnected, Unexpected: "
				+ ev.isPressed() + ", currentState: "
				+ controller.stateMachine.getState());
		controller.state = controller.stateMachine.getState();
		// only an unexpected disconnect while idle (kind 0) is shown
		if (ev.isPressed() && controller.state.getKind() == 0) {
			controller.state = ((com.ixrilia.zc.state.IdleState) controller.state).disconnect();
			if (controller.activity.isGameResumed()) {
				controller.render();
			}
		}
	}

}
