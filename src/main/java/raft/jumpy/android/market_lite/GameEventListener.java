package raft.jumpy.android.market_lite;

import raft.jumpy.GameListener;

/**
 * Takes the events of a running level, on the GL thread, to the screens: completed or failed.
 */
final class GameEventListener implements GameListener {

	final JumpyActivity activity;

	GameEventListener(JumpyActivity activity) {
		this.activity = activity;
	}

	private void playSound(int sound) {
		// A volume of zero or less mutes effects.
		if (activity.effectsVolume > 0) {
			activity.soundManager.playSound(sound);
		}
	}

	/** Stores the result (unlocking the next level) before the completed screen reads it. */
	@Override
	public final void onComplete() {
		playSound(0);
		int levelNumber = activity.levelIndex;
		// The old score is read before onLevelCompleted stores the new result, so the comparison
		// is against the previous best; a tie is not a new high score.
		boolean newHighScore = activity.gameSession.result.getScore() > activity.game.getPreferences().getLevelScore(levelNumber);
		activity.game.onLevelCompleted(levelNumber, activity.gameSession.result);
		// The screen change is posted to the handler rather than run on the GL thread.
		activity.handler.post(new LevelCompleteTask(activity, newHighScore));
	}

	/** The ball plays its own death sound. */
	@Override
	public final void onLifeLost() {
	}

	@Override
	public final void onGameOver() {
		playSound(1);
		// The failed screen is posted to the handler too, after the sound has started.
		activity.handler.post(new LevelFailedTask(activity));
	}
}
