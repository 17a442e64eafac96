package raft.jumpy.android.market_lite.widget;

import android.view.View;

final class HighScoresResetListener implements View.OnClickListener {

    private final HighScoresWidget widget;

    HighScoresResetListener(HighScoresWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        // Calls l() on the shared request, then redraws the widget to show the new state.
        widget.scoreRequest.l();
        widget.updateViews();
    }
}
