/*
 * Exercises the menu screens through a running activity. One test sets options, checks that they
 * take effect at once, and reads them back after a second GameHost start. Another counts a
 * controller's status listeners by reflection around a helper's construction and dispose. Others
 * submit a score by completing level 1 and then read the high-score screen, and pick both upgrade
 * payment items to check that the game stays lite.
 */
package raft.jumpy.android.market_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The menu screens' jobs, through the activity as the start runs it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void optionsApplyAtOnceAndAreKeptAcrossARestart() {
		GameHost host = new GameHost(JumpyActivity.class);
		host.click(R.id.main_options_button);
		((SeekBar) host.activity.findViewById(R.id.options_music_volume_seekbar)).setProgress(0);
		assertEquals(0, host.activity.musicVolume);
		assertFalse(host.activity.music.isPlaying());
		((CheckBox) host.activity.findViewById(R.id.options_effects_particles_checkbox)).setChecked(false);
		((SeekBar) host.activity.findViewById(R.id.options_effects_volume_seekbar)).setProgress(3);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameState.MAIN_MENU, host.activity.currentState);
		assertFalse(host.activity.particlesOn);
		assertEquals(3, host.activity.effectsVolume);

		// The second GameHost clears the activity's static instance first, so the values read back
		// come from stored options rather than the old activity.
		host = new GameHost(JumpyActivity.class);
		host.click(R.id.main_options_button);
		assertEquals(0, ((SeekBar) host.activity.findViewById(R.id.options_music_volume_seekbar)).getProgress());
		assertEquals(3, ((SeekBar) host.activity.findViewById(R.id.options_effects_volume_seekbar)).getProgress());
		assertFalse(((CheckBox) host.activity.findViewById(R.id.options_effects_particles_checkbox)).isChecked());
		assertFalse(host.activity.particlesOn);
	}

	@Test
	public void theControllerHelperLetsGoOfTheGamesControllerWhenDisposed() throws ReflectiveOperationException {
		final GameHost host = new GameHost(JumpyActivity.class);
		// statusListeners is private, so its Vector is read by reflection; its size before and
		// after shows the helper adding one listener and dispose removing it.
		final java.lang.reflect.Field field = com.ixrilia.controller.Controller.class.getDeclaredField("statusListeners");
		field.setAccessible(true);
		final java.util.Vector<?> listeners = (java.util.Vector<?>) field.get(host.activity.controller);
		final int before = listeners.size();
		final IxriliaController helper = new IxriliaController(host.activity.controller, host.activity);
		assertEquals(before + 1, listeners.size());
		helper.dispose();
		assertEquals(before, listeners.size());
	}

	@Test
	public void highScoresListASubmittedScore() {
		final GameHost host = new GameHost(JumpyActivity.class);
		host.completeLevel1();
		final int score = host.activity.gameSession.result.getScore();
		host.click(R.id.completed_main_menu_button);
		host.click(R.id.main_high_scores_button);
		assertEquals(GameState.HIGH_SCORES, host.activity.currentState);
		// The user's own score label shows the score of the level just completed.
		assertEquals(String.valueOf(score), ((TextView) host.activity.findViewById(R.id.highscores_user_score)).getText().toString());
		final ListView list = (ListView) host.activity.findViewById(R.id.highscores_list);
		// The list holds exactly one entry, the score submitted on completion, compared below with
		// a delta of 0.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(score, ((com.scoreloop.client.android.core.b.o) list.getAdapter().getItem(0)).h(), 0);
	}

	@Test
	public void upgradeStaysUnpaid() {
		final GameHost host = new GameHost(JumpyActivity.class);
		host.click(R.id.main_upgrade_button);
		AlertDialog methods = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is PayPal; the library's b() returns false, so set-up fails and a new dialog
		// titled PayPal answers.
		shadowOf(methods).clickOnItem(0); // PayPal: its set-up fails
		// Dialogs are compared by identity, so this waits until some other dialog becomes the
		// latest.
		host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != methods, "PayPal answer");
		assertEquals("PayPal", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		host.click(R.id.main_upgrade_button);
		// Item 1 opens the store: the activity starts an ACTION_VIEW intent, read with
		// getNextStartedActivity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Google Play: the store's page
		final Intent store = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Neither choice pays, so the game stays lite and the upgrade button is still shown.
		assertTrue(host.activity.game.isLite());
		assertTrue(host.activity.findViewById(R.id.main_upgrade_button).isShown());
	}
}
