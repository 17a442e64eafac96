/*
 * Runnable that calls performDefaultClick on the image button, for posting to a handler.
 */
package raft.jumpy.android.market_lite.widget;

final class JImageButtonUpdateTask implements Runnable {

    final JImageButton button;

    JImageButtonUpdateTask(JImageButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        button.performDefaultClick();
    }
}
