/*
 * Stand-in for the Scoreloop client (a game's high-score and cloud-progress server, not served by
 * any registry). It keeps the player, the player's context map and the submitted scores in memory
 * for the process, answers requests from them, and tells the observers on the main looper.
 */
package com.scoreloop.client.android.core.b;

import java.util.HashMap;
import java.util.Map;

/** A user: login name and context map. */
public final class y {

    private String login;

    private Map context = new HashMap();

    y(String login) {
        this.login = login;
    }

    /** @return the login name */
    public String h() {
        return login;
    }

    public void d(String login) {
        this.login = login;
    }

    /** @return the context map */
    public Map e() {
        return context;
    }

    public void a(Map context) {
        this.context = context;
    }
}
