/*
 * Forwards a click to the paused widget's listener as progress code 1006, and ignores the click
 * when no listener is set.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

final class GamePausedMainMenuClickListener implements View.OnClickListener {

    private final GamePausedWidget widget;

    GamePausedMainMenuClickListener(GamePausedWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        if (null != this.widget.listener) {
            this.widget.listener.onProgress(1006);
        }
    }
}
