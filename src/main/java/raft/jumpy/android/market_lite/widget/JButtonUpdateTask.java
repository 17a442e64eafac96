/*
 * Runnable that calls performDefaultClick on the button, for posting to a handler.
 */
package raft.jumpy.android.market_lite.widget;

final class JButtonUpdateTask implements Runnable {

    final JButton button;

    JButtonUpdateTask(JButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        button.performDefaultClick();
    }
}
