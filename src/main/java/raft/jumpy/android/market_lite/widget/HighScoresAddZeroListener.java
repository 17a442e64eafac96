/*
 * On click, passes a new entry built from 0.0 to the widget's score request, then refreshes the
 * widget's views.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

final class HighScoresAddZeroListener implements View.OnClickListener {

    private final HighScoresWidget widget;

    HighScoresAddZeroListener(HighScoresWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        widget.scoreRequest.a(new com.scoreloop.client.android.core.b.o(0.0d));
        widget.updateViews();
    }
}
