/*
 * Finds the first adapter row whose entry.i() equals s.a().f() and smooth-scrolls the widget's
 * list to that row.
 */
package raft.jumpy.android.market_lite.widget;

final class ScrollToMePositionTask implements Runnable {

    final HighScoresAdapter adapter;
    final HighScoresRequestCallback callback;

    ScrollToMePositionTask(HighScoresRequestCallback callback, HighScoresAdapter adapter) {
        this.callback = callback;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        final com.scoreloop.client.android.core.b.y currentPlayer = com.scoreloop.client.android.core.b.s.a().f();
        int currentPlayerPos = -1;
        // A linear scan that stops at the first match, so when entries repeat, the earliest row
        // wins.
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            final com.scoreloop.client.android.core.b.o entry = adapter.getItem(i);
            if (entry.i().equals(currentPlayer)) {
                currentPlayerPos = i;
                break;
            }
        }
        callback.widget.listView.smoothScrollToPosition(currentPlayerPos);
    }
}
