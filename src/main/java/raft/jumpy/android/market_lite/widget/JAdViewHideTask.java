/*
 * Completes hiding the ad view: cancels any pending hide task, sets the view GONE and clears its
 * hiding flag.
 */
package raft.jumpy.android.market_lite.widget;

import android.util.Log;
import android.view.View;

final class JAdViewHideTask implements Runnable {

    final JAdView view;

    JAdViewHideTask(JAdView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.cancelHideTask();
        view.setVisibility(View.GONE);
        view.hiding = false;
        Log.v("SkyMaze3D", "JAdView:hide animation done, hiding");
    }
}
