/*
 * Stand-in for the Scoreloop client (a game's high-score and cloud-progress server, not served by
 * any registry). It keeps the player, the player's context map and the submitted scores in memory
 * for the process, answers requests from them, and tells the observers on the main looper.
 */
package com.scoreloop.client.android.core.b;

import java.util.ArrayList;
import java.util.List;

/** The session: the player and the scores submitted in this process. */
public final class s {

    private static s session = new s();

    private final y user = new y("Player");

    private final List<o> scores = new ArrayList<o>();

    public static s a() {
        return session;
    }

    /** A new process of the game: a session with nothing submitted yet. */
    static void begin() {
        session = new s();
    }

    /** @return the session's user */
    public y f() {
        return user;
    }

    /** Keeps a user's best score; the list stays ranked best first. */
    public synchronized void submit(o score) {
        score.user = user;
        for (int i = 0; i < scores.size(); i++) {
            if (scores.get(i).i().equals(user)) {
                if (scores.get(i).h() >= score.h()) {
                    return;
                }
                scores.remove(i);
                break;
            }
        }
        scores.add(score);
        scores.sort((a, b) -> Double.compare(b.h(), a.h()));
        for (int i = 0; i < scores.size(); i++) {
            scores.get(i).rank = i + 1;
        }
    }

    /** @return the ranked scores */
    public synchronized List<o> scores() {
        return new ArrayList<o>(scores);
    }
}
