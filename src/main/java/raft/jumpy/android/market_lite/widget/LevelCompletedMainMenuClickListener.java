/*
 * Forwards a click to the level-completed widget's game listener as progress code 1006, and
 * ignores the click when no listener is set.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

final class LevelCompletedMainMenuClickListener implements View.OnClickListener {

    private final LevelCompletedWidget widget;

    LevelCompletedMainMenuClickListener(LevelCompletedWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        if (null != widget.gameListener) {
            widget.gameListener.onProgress(1006);
        }
    }
}
