/*
 * Stand-in for the Scoreloop client (a game's high-score and cloud-progress server, not served by
 * any registry). It keeps the player, the player's context map and the submitted scores in memory
 * for the process, answers requests from them, and tells the observers on the main looper.
 */
package com.scoreloop.client.android.core.a;

import com.scoreloop.client.android.core.b.s;
import com.scoreloop.client.android.core.b.y;

import java.util.List;

/** Loads one page of the score list, best first. */
public final class t extends i {

    private static final int PAGE = 10;

    private int first;

    private List<com.scoreloop.client.android.core.b.o> page;

    public t(o observer) {
        super(observer);
    }

    private void load(int from) {
        int count = s.a().scores().size();
        first = Math.max(0, Math.min(from, (count - 1) / PAGE * PAGE));
        page = s.a().scores().subList(first, Math.min(count, first + PAGE));
        succeed();
    }

    /** Loads the first page. */
    public void n() {
        load(0);
    }

    /** Loads the page with the user's best score. */
    public void a(y user) {
        List<com.scoreloop.client.android.core.b.o> scores = s.a().scores();
        int at = 0;
        while (at < scores.size() && !scores.get(at).i().equals(user)) {
            at++;
        }
        load(at / PAGE * PAGE);
    }

    /** Loads the page where this result would rank. */
    public void a(com.scoreloop.client.android.core.b.o score) {
        List<com.scoreloop.client.android.core.b.o> scores = s.a().scores();
        int at = 0;
        while (at < scores.size() && scores.get(at).h() > score.h()) {
            at++;
        }
        load(at / PAGE * PAGE);
    }

    /** Loads the next page. */
    public void l() {
        load(first + PAGE);
    }

    /** Loads the previous page. */
    public void m() {
        load(first - PAGE);
    }

    public boolean j() {
        return first + PAGE < s.a().scores().size();
    }

    public boolean k() {
        return first > 0;
    }

    /** @return the scores of the loaded page */
    public List<com.scoreloop.client.android.core.b.o> a() {
        return page;
    }

    /** Asks for the console's score mode; the stand-in keeps a single list. */
    public void o() {
    }
}
