package raft.jumpy.android.market_lite;

/**
 * Runnable that runs the activity's scheduled task.
 */
final class ActivityTaskRunnable implements Runnable {
	final JumpyActivity activity;

	ActivityTaskRunnable(JumpyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.runScheduledTask();
	}
}
