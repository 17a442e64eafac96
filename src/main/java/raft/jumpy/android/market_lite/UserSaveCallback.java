/*
 * Handles the outcome of the request sent by GameOptions.saveUserName; both overloads cast the
 * request back to that type, read a name from it and commit.
 */
package raft.jumpy.android.market_lite;

import android.util.Log;

final class UserSaveCallback implements com.scoreloop.client.android.core.a.o {

	final GameOptions options;

	UserSaveCallback(GameOptions options) {
		this.options = options;
	}

	@Override
	public final void a(com.scoreloop.client.android.core.a.i request,
			Exception e) {
		// On the Exception path that name overwrites the stored USERNAME, while USERNAME_DIRTY is
		// left as it was.
		String lastUserName = ((com.scoreloop.client.android.core.a.w) request).a().h();
		Log.w("SkyMaze3D", "save user failed, setting to last value: "
				+ lastUserName, e);
		options.setUsername(lastUserName);
		options.saveOptions();
	}

	@Override
	public final void a(
			com.scoreloop.client.android.core.a.i request) {
		String savedUserName = ((com.scoreloop.client.android.core.a.w) request).a().h();
		Log.i("SkyMaze3D", "save user succeded, set user name to: "
				+ savedUserName);
		// Success only clears USERNAME_DIRTY; the stored USERNAME is not touched.
		options.setUsernameDirty(false);
		options.saveOptions();
	}

}
