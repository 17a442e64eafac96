/*
 * On click, calls n() on the widget's score request, then refreshes the widget's views.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

final class HighScoresRefreshListener implements View.OnClickListener {

    private final HighScoresWidget widget;

    HighScoresRefreshListener(HighScoresWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        widget.scoreRequest.n();
        widget.updateViews();
    }
}
