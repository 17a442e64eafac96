/*
 * Stand-in for the Scoreloop client (a game's high-score and cloud-progress server, not served by
 * any registry). It keeps the player, the player's context map and the submitted scores in memory
 * for the process, answers requests from them, and tells the observers on the main looper.
 */
package com.scoreloop.client.android.core.b;

/** A score: its result, its user and its rank in the list. */
public final class o {

    private final Double result;

    y user;

    Integer rank;

    public o(Double result) {
        this.result = result;
    }

    /** @return the rank, from 1; null before the score was submitted */
    public Integer g() {
        return rank;
    }

    public Double h() {
        return result;
    }

    public y i() {
        return user;
    }
}
