/*
 * Stand-in for the Scoreloop client (a game's high-score and cloud-progress server, not served by
 * any registry). It keeps the player, the player's context map and the submitted scores in memory
 * for the process, answers requests from them, and tells the observers on the main looper.
 */
package com.scoreloop.client.android.core.a;

/** The observer of a request: told of its success or of its failure. */
public interface o {

    void a(i request);

    void a(i request, Exception failure);
}
