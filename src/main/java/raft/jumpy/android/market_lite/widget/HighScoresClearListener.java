/*
 * On click, calls m() on the widget's score request, then refreshes the widget's views.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

final class HighScoresClearListener implements View.OnClickListener {

    private final HighScoresWidget widget;

    HighScoresClearListener(HighScoresWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        widget.scoreRequest.m();
        widget.updateViews();
    }
}
