/*
 * Handles the outcome of the request sent by GameOptions.saveHighscore: the overload taking an
 * Exception only logs, leaving SCORE_DIRTY set; the other clears SCORE_DIRTY and commits it with
 * saveOptions.
 */
package raft.jumpy.android.market_lite;

import android.util.Log;

final class ScoreSaveCallback implements com.scoreloop.client.android.core.a.o {

	final GameOptions options;

	ScoreSaveCallback(GameOptions options) {
		this.options = options;
	}

	@Override
	public final void a(
			com.scoreloop.client.android.core.a.i request, Exception e) {
		Log.w("SkyMaze3D", "save score on server failed", e);
	}

	@Override
	public final void a(
			com.scoreloop.client.android.core.a.i request) {
		Log.v("SkyMaze3D", "save score on server succeded");
		options.setScoreDirty(false);
		options.saveOptions();
	}

}
