/*
 * Stand-in for the Scoreloop client (a game's high-score and cloud-progress server, not served by
 * any registry). It keeps the player, the player's context map and the submitted scores in memory
 * for the process, answers requests from them, and tells the observers on the main looper.
 */
package com.scoreloop.client.android.core.a;

import com.scoreloop.client.android.core.b.s;

/** Submits a score of the session's user. */
public final class p extends i {

    public p(o observer) {
        super(observer);
    }

    public void a(com.scoreloop.client.android.core.b.o score) {
        s.a().submit(score);
        succeed();
    }
}
