/*
 * Plays level 1 through the renderer's frames with GameHost's touches, rolls and keys. The tests
 * check that completing the level shows and stores the score and unlocks level 2, and that a
 * second finger lifted in the upper move zone does not disturb the next roll. They also check that
 * losing all three lives fails the level and retry restores them, and that pause freezes the
 * elapsed clock while resume restarts it.
 */
package raft.jumpy.android.market_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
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
		// Index 1 is level 2, which must start locked for the unlock check below to mean anything.
		assertTrue("level 2 locked", host.activity.game.getLevels()[1].locked);
		host.completeLevel1();
		final int score = host.activity.gameSession.result.getScore();
		assertTrue(score > 0);
		// The completed screen's total label shows the score as a plain decimal string.
		assertEquals(String.valueOf(score), ((TextView) host.activity.findViewById(R.id.completed_total_label)).getText().toString());
		// The score is also kept in preferences under level number 1.
		assertEquals(score, host.activity.game.getPreferences().getLevelScore(1));
		assertFalse("level 2 open", host.activity.game.getLevels()[1].locked);

		host.click(R.id.completed_next_level_button);
		host.until(() -> host.activity.currentState == GameState.NONE, "level 2");
		assertEquals(2, host.activity.levelIndex);
	}

	/** A second finger's event: the first rests at the bottom centre, the second at x, y. */
	private static MotionEvent secondFinger(int action, int x, int y) {
		// Pointer 0 keeps id 0; pointer 1 gets id 1. The action carries pointer index 1 shifted by
		// ACTION_POINTER_INDEX_SHIFT, so POINTER_DOWN and POINTER_UP refer to the second finger.
		// The remaining arguments are pointer count 2, precisions 1 and zeros for meta state,
		// buttons, device, edges, source and flags.
		final MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		fingers[1].id = 1;
		final MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 400;
		at[0].y = 450;
		at[1].x = x;
		at[1].y = y;
		return MotionEvent.obtain(0, 0, action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void aSecondFingerLiftedInTheUpperMoveZoneLeavesTheNextRollAlone() {
		final GameHost host = new GameHost(JumpyActivity.class);
		host.click(R.id.main_options_button);
		// Toggles the options' multi-touch correction checkbox, and back returns to the main menu
		// before the level loads.
		host.click(R.id.options_correct_multi_touch_checkbox);
		host.key(KeyEvent.KEYCODE_BACK);
		host.play(1);
		host.touch(MotionEvent.ACTION_DOWN, 400, 450);
		// The second finger lands at the move pad's mirror in the upper half: x 656, y 480 - 352 =
		// 128.
		host.activity.onTouchEvent(secondFinger(MotionEvent.ACTION_POINTER_DOWN, GameHost.MOVE_PAD_X, 480 - GameHost.MOVE_PAD_Y));
		host.activity.onTouchEvent(secondFinger(MotionEvent.ACTION_POINTER_UP, GameHost.MOVE_PAD_X, 480 - GameHost.MOVE_PAD_Y));
		host.touch(MotionEvent.ACTION_UP, 400, 450);
		// The same upward roll as completeLevel1's first one, which reaches the key.
		host.roll(0, 60, 20);
		// Items at 50 means the key was taken, so the lifted second finger left the roll's
		// direction unchanged.
		assertEquals("the key", 50, host.activity.gameSession.result.getItems());
	}

	@Test
	public void levelFailsWithTheLastLifeAndRetryReplays() {
		final GameHost host = new GameHost(JumpyActivity.class);
		host.play(1);
		// Three rolls left, 120 frames each, are expected to cost one life each, starting from 3
		// lives.
		for (int life = 3; life > 0; life--) {
			host.roll(-60, 0, 120);
		}
		host.until(() -> host.activity.currentState == GameState.LEVEL_FAILED, "level failed");
		host.click(R.id.failed_retry_button);
		host.until(() -> host.activity.currentState == GameState.NONE, "retry");
		// Retry replays the level with the full 3 lives.
		assertEquals(3, host.activity.gameSession.getLives());
	}

	@Test
	public void pauseStopsTheClockAndResumeRunsIt() {
		final GameHost host = new GameHost(JumpyActivity.class);
		host.play(1);
		// key() runs one frame after the MENU press and release, so the paused state is already
		// set.
		host.key(KeyEvent.KEYCODE_MENU);
		assertEquals(GameState.GAME_PAUSED, host.activity.currentState);
		final int paused = host.activity.gameSession.getElapsed();
		for (int i = 0; i < 30; i++) {
			host.frame();
		}
		// 30 frames advance the system clock 480 ms, yet elapsed must not move while paused.
		assertEquals(paused, host.activity.gameSession.getElapsed());
		host.click(R.id.paused_resume_button);
		// The resume click's frame is enough to return the state to NONE.
		assertEquals(GameState.NONE, host.activity.currentState);
		for (int i = 0; i < 30; i++) {
			host.frame();
		}
		assertTrue(host.activity.gameSession.getElapsed() > paused);
	}
}
