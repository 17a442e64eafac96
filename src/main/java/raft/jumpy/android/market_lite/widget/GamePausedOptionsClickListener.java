/*
 * Forwards a click to the paused widget's listener as progress code 1004, and ignores the click
 * when no listener is set.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

final class GamePausedOptionsClickListener implements View.OnClickListener {

    private final GamePausedWidget widget;

    GamePausedOptionsClickListener(GamePausedWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        if (null != widget.listener) {
            this.widget.listener.onProgress(1004);
        }
    }
}
