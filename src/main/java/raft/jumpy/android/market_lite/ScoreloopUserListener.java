/*
 * Callback for a user load request through the Scoreloop client. A failure is only logged. On
 * success, it compares the locally stored username with the name returned by the client library
 * chain, using a null-safe comparison. When they differ, the server name is adopted, the dirty
 * flag is cleared and the options are saved.
 */
package raft.jumpy.android.market_lite;

import android.util.Log;

import raft.jumpy.ObjectUtil;

final class ScoreloopUserListener implements com.scoreloop.client.android.core.a.o {
    final Jumpy game;

    ScoreloopUserListener(Jumpy game) {
        this.game = game;
    }

    @Override
    public final void a(com.scoreloop.client.android.core.a.i request, Exception error) {
        Log.w("SkyMaze3D", "load user failed", error);
    }

    @Override
    public final void a(com.scoreloop.client.android.core.a.i request) {
        Log.v("SkyMaze3D", "load user succeded");
        String localName = this.game.getPreferences().getUsername();
        String serverName = com.scoreloop.client.android.core.b.s.a().f().h();
        // Equal names, including both null, skip the save, so options are written only on a real
        // change.
        if(!ObjectUtil.equalsNullSafe(localName, serverName)) {
            Log.i("SkyMaze3D", "local user name differs from server username, saving. local: " + localName + ", server: " + serverName);
            this.game.getPreferences().setUsername(serverName);
            this.game.getPreferences().setUsernameDirty(false);
            this.game.getPreferences().saveOptions();
        }

    }
}
