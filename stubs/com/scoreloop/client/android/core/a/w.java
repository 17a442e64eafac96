/*
 * Stand-in for the Scoreloop client (a game's high-score and cloud-progress server, not served by
 * any registry). It keeps the player, the player's context map and the submitted scores in memory
 * for the process, answers requests from them, and tells the observers on the main looper.
 */
package com.scoreloop.client.android.core.a;

import com.scoreloop.client.android.core.b.s;
import com.scoreloop.client.android.core.b.y;

/** Loads and saves the session's user and the user's context. */
public final class w extends i {

    private y user = s.a().f();

    public w(o observer) {
        super(observer);
    }

    /** @return the user this request loads or saves */
    public y a() {
        return user;
    }

    public void a(y user) {
        this.user = user;
    }

    /** Loads the user. */
    public void j() {
        succeed();
    }

    /** Loads the user's context. */
    public void k() {
        succeed();
    }

    /** Saves the user's name. */
    public void l() {
        s.a().f().d(user.h());
        succeed();
    }

    /** Saves the user's context. */
    public void m() {
        s.a().f().a(user.e());
        succeed();
    }
}
