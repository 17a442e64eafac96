/*
 * Flips the widget between TOP and ME scope and issues the matching call on the score request:
 * a(user) for ME, n() for TOP. It then refreshes the views, and the request callback later uses
 * the new scope.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

final class HighScoresScopeToggleListener implements View.OnClickListener {

    private final HighScoresWidget widget;

    HighScoresScopeToggleListener(HighScoresWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        switch (widget.scope) {
            case TOP:
                widget.scope = HighScoreScope.ME;
                com.scoreloop.client.android.core.b.y user = com.scoreloop.client.android.core.b.s.a().f();
                widget.scoreRequest.a(user);
                break;
            case ME:
                widget.scope = HighScoreScope.TOP;
                widget.scoreRequest.n();
                break;
            default:
                // Unreachable with the current two constants. It fails loudly if a scope is added
                // without a branch here.
                throw new AssertionError(widget.scope);
        }
        widget.updateViews();
    }
}
