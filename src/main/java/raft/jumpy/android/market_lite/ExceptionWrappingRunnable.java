/*
 * Runs the activity renderer's pending task on whichever thread executes this Runnable. Any
 * Exception from it is wrapped in a new RuntimeException, including one that was already
 * unchecked.
 */
package raft.jumpy.android.market_lite;

// rethrows checked exceptions as unchecked ones.
final class ExceptionWrappingRunnable implements Runnable {
    final JumpyActivity activity;

    ExceptionWrappingRunnable(JumpyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            activity.renderer.runPendingTask();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
