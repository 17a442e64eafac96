/*
 * Drives the Android front end through GameHost. Each test builds a fresh activity, which GameHost
 * runs until resources load and the main menu shows, then clicks views, sends keys and touches,
 * and advances frames with until() until a state is reached. The checks cover the flipper's
 * current view, currentState after each menu entry and back, the upgrade dialog's items, and the
 * levelIndex loaded from a gallery pick or a D-pad choice.
 */
package raft.jumpy.android.market_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Android front end as the activity joins it: resources, the menu screens, a level started. */
@RunWith(RobolectricTestRunner.class)
public class FrontEndTest {

	@Test
	public void activityReachesMainMenuOnceResourcesLoad() {
		// The GameHost constructor returns only after currentState reaches MAIN_MENU, so the
		// flipper can be checked without waiting.
		final GameHost host = new GameHost(JumpyActivity.class);
		final ViewFlipper flipper = (ViewFlipper) host.activity.findViewById(R.id.view_flipper);
		assertSame(host.activity.findViewById(R.id.main_menu_widget), flipper.getCurrentView());
		assertNotNull(JumpyActivity.largeText);
	}

	@Test
	public void eachMainMenuEntryOpensItsScreenAndBackReturns() {
		final GameHost host = new GameHost(JumpyActivity.class);
		final int[] buttons = { R.id.main_play_button, R.id.main_options_button, R.id.main_high_scores_button, R.id.main_about_button };
		final GameState[] screens = { GameState.SELECT_LEVEL, GameState.OPTIONS, GameState.HIGH_SCORES, GameState.ABOUT };
		// buttons[i] pairs with screens[i], and back after each entry returns to MAIN_MENU, so
		// every click starts from the main menu; the message prefix names the screen that failed.
		for (int i = 0; i < buttons.length; i++) {
			host.click(buttons[i]);
			assertEquals(screens[i], host.activity.currentState);
			host.key(KeyEvent.KEYCODE_BACK);
			assertEquals(screens[i] + " back", GameState.MAIN_MENU, host.activity.currentState);
		}
		// the lite version's upgrade entry offers the payment methods of jumpy.properties
		host.click(R.id.main_upgrade_button);
		// getLatestAlertDialog gives the dialog most recently shown, here the one the upgrade
		// click opened; its two items are clicked by position, 0 and 1, in
		// ScreensTest.upgradeStaysUnpaid.
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(2, dialog.getListView().getCount());
		assertEquals("PayPal", dialog.getListView().getItemAtPosition(0));
	}

	@Test
	public void levelPickedInSelectLevelLoadsAndPlayBegins() {
		final GameHost host = new GameHost(JumpyActivity.class);
		host.click(R.id.main_play_button);
		final Gallery gallery = (Gallery) host.activity.findViewById(R.id.level_gallery);
		// Gallery position 0 is expected to load levelIndex 1.
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		// NONE is the state while a level is played; until() throws with report() if it is not
		// reached within 2000 frames.
		host.until(() -> host.activity.currentState == GameState.NONE, "play");
		assertEquals(1, host.activity.levelIndex);
		assertNotNull(host.activity.gameSession);

		// the intro runs until a touch skips it; then the clock runs
		host.until(() -> host.activity.gameSession.camera.isTweening(), "intro");
		host.touch(MotionEvent.ACTION_DOWN, 400, 240);
		host.until(() -> host.activity.gameSession.getElapsed() > 500, "clock running");
	}

	@Test
	public void dpadInSelectLevelMovesToTheNextLevelAndCenterLoadsIt() {
		final GameHost host = new GameHost(JumpyActivity.class);
		// Level 1 is completed first so that level 2 is open and selected when select-level is
		// shown.
		host.completeLevel1();
		host.click(R.id.completed_main_menu_button);
		host.click(R.id.main_play_button);
		final TextView title = (TextView) host.activity.findViewById(R.id.level_name_label);
		host.key(KeyEvent.KEYCODE_DPAD_LEFT); // the level after the completed one is selected
		// getLevels() is 0-based, so index 0 holds level 1's title and index 1 level 2's.
		host.until(() -> title.getText().toString().equals(host.activity.game.getLevels()[0].title), "level 1 selected");
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.until(() -> title.getText().toString().equals(host.activity.game.getLevels()[1].title), "level 2 selected");
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// levelIndex 2 shows that centre loads the level selected by D-pad right.
		host.until(() -> host.activity.currentState == GameState.NONE, "level 2");
		assertEquals(2, host.activity.levelIndex);
	}
}
