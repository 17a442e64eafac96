/*
 * Receives the outcome of the widget's score request. On failure it logs the exception and
 * replaces the progress view with the error view. On success it shows the list and binds a new
 * adapter over the request's results. In ME scope it also posts a scroll to the current user's
 * row.
 */
package raft.jumpy.android.market_lite.widget;

import android.util.Log;
import android.view.View;

import java.util.List;

final class HighScoresRequestCallback implements com.scoreloop.client.android.core.a.o {

    final HighScoresWidget widget;

    HighScoresRequestCallback(HighScoresWidget widget) {
        this.widget = widget;
    }

    @Override
    public void a(com.scoreloop.client.android.core.a.i controller, Exception exception) {
        Log.w("SkyMaze3D", "request high scores failed, exception: " + exception);

        widget.hideProgress();

        widget.progressView.setVisibility(View.GONE);
        widget.errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(com.scoreloop.client.android.core.a.i controller) {
        Log.v("SkyMaze3D", "request high scores succeded");

        widget.hideProgress();

        widget.showList();

        final List<com.scoreloop.client.android.core.b.o> scores = widget.scoreRequest.a();

        final HighScoresAdapter adapter = new HighScoresAdapter(widget, widget.getContext(), scores);
        widget.listView.setAdapter(adapter);

        // After changing scope to "me" the list scrolls to the current
        // players score.
        if (widget.scope == HighScoreScope.ME) {
            // Posting defers the scroll until the list has taken in the new adapter, instead of
            // scrolling a list that still holds the old rows.
            widget.listView.post(new ScrollToMePositionTask(this, adapter));
        }
    }
}
