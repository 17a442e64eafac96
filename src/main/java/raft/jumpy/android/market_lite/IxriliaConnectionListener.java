package raft.jumpy.android.market_lite;

import android.util.Log;

/**
 * Logs connection events; after a disconnect it re-renders only if that disconnect was unexpected
 * and the machine was idle.
 */
final class IxriliaConnectionListener implements com.ixrilia.zc.a.g {

	final IxriliaController controller;

	IxriliaConnectionListener(IxriliaController controller) {
		this.controller = controller;
	}

	@Override
	public final void a(com.ixrilia.zc.a.c ev) {
		Log.v("SkyMaze3D",
				"connected to: " + ev.b().d());
	}

	@Override
	public final void a(com.ixrilia.zc.a.d ev) {
		Log.v("SkyMaze3D", "disconnected, Unexpected: "
				+ ev.a() + ", currentState: "
				+ controller.stateMachine.f());
		controller.state = controller.stateMachine.f();
		// only an unexpected disconnect while idle (kind 0) is shown
		if (ev.a() && controller.state.g() == 0) {
			controller.state = ((com.ixrilia.zc.c.a_2) controller.state).b();
			if (controller.activity.isResumed()) {
				controller.render();
			}
		}
	}

}
