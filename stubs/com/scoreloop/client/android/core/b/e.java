/*
 * Stand-in for the Scoreloop client (a game's high-score and cloud-progress server, not served by
 * any registry). It keeps the player, the player's context map and the submitted scores in memory
 * for the process, answers requests from them, and tells the observers on the main looper.
 */
package com.scoreloop.client.android.core.b;

import android.content.Context;

/** The client, set up with the game's secret; the stand-in needs neither. */
public final class e {

    public e(Context context, String secret) {
        s.begin();
    }
}
