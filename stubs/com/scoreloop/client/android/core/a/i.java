/*
 * Stand-in for the Scoreloop client (a game's high-score and cloud-progress server, not served by
 * any registry). It keeps the player, the player's context map and the submitted scores in memory
 * for the process, answers requests from them, and tells the observers on the main looper.
 */
package com.scoreloop.client.android.core.a;

import android.os.Handler;
import android.os.Looper;

/** A request to the score server; its observer hears the outcome on the main looper. */
public abstract class i {

    private final o observer;

    i(o observer) {
        this.observer = observer;
    }

    final void succeed() {
        new Handler(Looper.getMainLooper()).post(() -> observer.a(this));
    }
}
