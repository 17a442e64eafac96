/*
 * Delayed task that starts the ad view's hide animation, unless its cancelled flag was set before
 * it runs.
 */
package raft.jumpy.android.market_lite.widget;

import android.util.Log;

final class JAdViewAutoHideTask implements Runnable {

    final JAdView view;
    /**
     * Read only when run is called, so setting it after posting still stops the hide.
     */
    boolean cancelled;

    JAdViewAutoHideTask(JAdView view) {
        this.view = view;
        cancelled = false;
    }

    @Override
    public void run() {
        if (!cancelled) {
            Log.v("SkyMaze3D", "JAdView:AutoHideTask, starting hiding");
            view.hideWithAnimation();
        }
    }
}
