/*
 * Handles the outcome of the request sent by GameOptions.saveContext: the overload taking an
 * Exception only logs it, so CONTEXT_DIRTY stays true; the other clears that flag and commits.
 */
package raft.jumpy.android.market_lite;

import android.util.Log;

final class ContextSaveCallback implements com.scoreloop.client.android.core.a.o {

	final GameOptions options;

	ContextSaveCallback(GameOptions options) {
		this.options = options;
	}

	@Override
	public final void a(
			com.scoreloop.client.android.core.a.i request, Exception e) {
		Log.w("SkyMaze3D", "save context failed", e);
	}

	@Override
	public final void a(
			com.scoreloop.client.android.core.a.i request) {
		Log.v("SkyMaze3D", "save context on server succeded");
		options.setContextDirty(false);
		options.saveOptions();
	}

}
