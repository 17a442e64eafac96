package raft.jumpy.android.market_lite;

/** Pays with the test method: asks whether to accept a mock payment. */
final class MockPaymentTask implements Runnable {

	final JumpyActivity activity;

	MockPaymentTask(JumpyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Only shows the dialog; nothing is paid until the user answers it.
		activity.showMockPaymentDialog();
	}
}
