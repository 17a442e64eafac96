/*
 * Drives JumpyOuyaActivity through GameHost with clicks, key presses and frames. It checks the
 * activity's currentState and the game's preferences after each step.
 */
package raft.jumpy.android.market_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The console build, as ConsoleStart runs it. */
@RunWith(ConsoleRunner.class)
public class ConsoleTest {

	@Test
	public void upgradeShowsTheStoreScreenAndStaysUnpaid() {
		final GameHost host = new GameHost(JumpyOuyaActivity.class);
		// The console resources make isOuya true.
		assertTrue(host.activity.game.isOuya());
		host.click(R.id.main_upgrade_button);
		assertEquals(GameState.UPGRADE_OUYA, host.activity.currentState);
		// One frame passes before the price error view is checked.
		host.frame();
		assertEquals(View.VISIBLE, host.activity.findViewById(R.id.retrieve_price_error).getVisibility());
		// The build is still lite after the upgrade screen.
		assertTrue(host.activity.game.isLite());
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameState.MAIN_MENU, host.activity.currentState);
	}

	@Test
	public void theControllerOptionTurnsOnAndOffWithoutAController() {
		final GameHost host = new GameHost(JumpyOuyaActivity.class);
		host.click(R.id.main_options_button);
		// Clicking the checkbox turns the option on without any controller present. A second click
		// turns it off, and leaving the screen keeps it off.
		host.click(R.id.options_ixrilia_checkbox);
		assertTrue(host.activity.game.getPreferences().isIxriliaEnabled());
		host.click(R.id.options_ixrilia_checkbox);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameState.MAIN_MENU, host.activity.currentState);
		assertFalse(host.activity.game.getPreferences().isIxriliaEnabled());
	}
}
