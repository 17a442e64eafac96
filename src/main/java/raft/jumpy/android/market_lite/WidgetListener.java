package raft.jumpy.android.market_lite;

import raft.jumpy.ProgressListener;

/**
 * Takes the actions of the menu screens to the activity.
 */
final class WidgetListener implements ProgressListener {

	final JumpyActivity activity;

	WidgetListener(JumpyActivity activity) {
		this.activity = activity;
	}

	/** Options closed: back to the paused game, or to the main menu. */
	@Override
	public final void onStart() {
		activity.setGuiState(activity.gameSession != null ? GameState.GAME_PAUSED : GameState.MAIN_MENU);
	}

	/** A menu action code, 1001 to 1011. */
	@Override
	public final void onProgress(int action) {
		// Every code is passed on unchanged; the activity decides what each one does.
		activity.onMenuAction(action);
	}

	/** No screen reports finishing. */
	@Override
	public final void onFinish() {
	}

	/** A level was picked: load it. */
	@Override
	public final void onError(int levelNumber) {
		// The int passed to onError is the picked level number; nothing here treats it as an
		// error.
		activity.loadLevel(levelNumber);
	}

	@Override
	public final void onPurchaseCompleted() {
		// Ends in the same completion call as the mock payment's OK button.
		activity.onPaymentComplete();
	}
}
