package raft.jumpy.android.market_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Play through the renderer's frames, as the start runs it. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	@Test
	public void levelCompletedShowsScoreUnlocksAndNextLevelLoads() {
		final GameHost host = new GameHost(JumpyActivity.class);
		assertTrue("level 2 locked", host.activity.game.getLevels()[1].unlocked);
		host.completeLevel1();
		final int score = host.activity.gameSession.result.getScore();
		assertTrue(score > 0);
		assertEquals(String.valueOf(score), ((TextView) host.activity.findViewById(R.id.completed_total_label)).getText().toString());
		assertEquals(score, host.activity.game.getPreferences().getLevelScore(1));
		assertFalse("level 2 open", host.activity.game.getLevels()[1].unlocked);

		host.click(R.id.completed_next_level_button);
		host.until(() -> host.activity.currentState == GameState.NONE, "level 2");
		assertEquals(2, host.activity.levelIndex);
	}

	@Test
	public void levelFailsWithTheLastLifeAndRetryReplays() {
		final GameHost host = new GameHost(JumpyActivity.class);
		host.play(1);
		for (int life = 3; life > 0; life--) {
			host.roll(-60, 0, 120);
		}
		host.until(() -> host.activity.currentState == GameState.LEVEL_FAILED, "level failed");
		host.click(R.id.failed_retry_button);
		host.until(() -> host.activity.currentState == GameState.NONE, "retry");
		assertEquals(3, host.activity.gameSession.getLives());
	}

	@Test
	public void pauseStopsTheClockAndResumeRunsIt() {
		final GameHost host = new GameHost(JumpyActivity.class);
		host.play(1);
		host.key(KeyEvent.KEYCODE_MENU);
		assertEquals(GameState.GAME_PAUSED, host.activity.currentState);
		final int paused = host.activity.gameSession.getElapsed();
		for (int i = 0; i < 30; i++) {
			host.frame();
		}
		assertEquals(paused, host.activity.gameSession.getElapsed());
		host.click(R.id.paused_resume_button);
		assertEquals(GameState.NONE, host.activity.currentState);
		for (int i = 0; i < 30; i++) {
			host.frame();
		}
		assertTrue(host.activity.gameSession.getElapsed() > paused);
	}
}
