/*
 * Forwards a click to the paused widget's listener as progress code 1009, and ignores the click
 * when no listener is set.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

final class GamePausedRestartClickListener implements View.OnClickListener {

    private final GamePausedWidget widget;

    GamePausedRestartClickListener(GamePausedWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        if (null != widget.listener) {
            this.widget.listener.onProgress(1009);
        }
    }
}
