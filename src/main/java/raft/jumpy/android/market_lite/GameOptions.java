/*
 * Keeps settings, level progress and server-sync flags in SharedPreferences, and sends the
 * username, overall score and a progress map to a server through request objects. Getters read
 * prefs directly with fixed defaults, while setters only stage values on one shared Editor;
 * nothing is stored until saveOptions or clearOptions commits, so a getter called after a setter
 * but before a commit still returns the old value. saveHighscore and saveContext commit
 * SCORE_DIRTY or CONTEXT_DIRTY before sending, and their callback classes clear those flags on
 * success.
 */
package raft.jumpy.android.market_lite;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class GameOptions {

	/**
	 * Each callback holds this object so it can change a flag or the username and commit when its
	 * request returns.
	 */
	private final com.scoreloop.client.android.core.a.o userCallback = new UserSaveCallback(this);
	private final com.scoreloop.client.android.core.a.o scoreCallback = new ScoreSaveCallback(this);
	private final com.scoreloop.client.android.core.a.o contextCallback = new ContextSaveCallback(
			this);

	private final SharedPreferences prefs;
	/**
	 * Shared by every setter, so staged values pile up across calls and are all written by the
	 * next commit.
	 */
	private final SharedPreferences.Editor editor;

	GameOptions(SharedPreferences prefs) {
		this.prefs = prefs;
		editor = prefs.edit();
		String currentInstallId = prefs.getString("INSTALL_ID", null);
		// Runs only while INSTALL_ID is absent: a random UUID is staged and committed at once, so
		// getInstallId returns it even if saveOptions is never called.
		if (currentInstallId == null) {
			editor.putString("INSTALL_ID", UUID.randomUUID().toString());
			editor.commit();
		}
	}

	public final Handedness getLayout() {
		Handedness layout;
		// valueOf throws for a stored name that matches no constant, and getString throws if
		// LAYOUT holds a non-string value; both fall back to RIGHT_HANDED.
		try {
			layout = Handedness.valueOf(prefs.getString("LAYOUT",
					Handedness.RIGHT_HANDED.toString()));
		} catch (Exception e) {
			layout = Handedness.RIGHT_HANDED;
		}
		return layout;
	}

	public final void setLayout(Handedness layout) {
		// A null layout is stored as the text "null", which getLayout maps back to RIGHT_HANDED.
		editor.putString("LAYOUT", String.valueOf(layout));
	}

	public final void setMovePadSensitivity(int sensitivity) {
		editor.putInt("MOVE_PAD_SENSITIVITY", sensitivity);
	}

	public final boolean isCorrectMultiTouch() {
		return prefs.getBoolean("CORRECT_MULTI_TOUCH", false);
	}

	public final void setCorrectMultiTouch(boolean correctMultiTouch) {
		editor.putBoolean("CORRECT_MULTI_TOUCH", correctMultiTouch);
	}

	public final boolean isIxriliaEnabled() {
		return prefs.getBoolean("IXRILIA_ENABLED", false);
	}

	public final void setIxriliaEnabled(boolean ixriliaEnabled) {
		editor.putBoolean("IXRILIA_ENABLED", ixriliaEnabled);
	}

	/**
	 * Defaults when never saved: sound effects 7, music 5, move pad sensitivity 3.
	 */
	public final int getSoundEffectsVolume() {
		return prefs.getInt("SOUND_EFFECTS_VOLUME", 7);
	}

	public final void setSoundEffectsVolume(int audioVolume) {
		editor.putInt("SOUND_EFFECTS_VOLUME", audioVolume);
	}

	public final int getMusicVolume() {
		return prefs.getInt("MUSIC_VOLUME", 5);
	}

	public final void setMusicVolume(int musicVolume) {
		editor.putInt("MUSIC_VOLUME", musicVolume);
	}

	public final int getMovePadSensitivity() {
		return prefs.getInt("MOVE_PAD_SENSITIVITY", 3);
	}

	public final boolean isShowFps() {
		return prefs.getBoolean("SHOW_FPS", false);
	}

	public final void setShowFps(boolean showFps) {
		editor.putBoolean("SHOW_FPS", showFps);
	}

	public final boolean isShowHints() {
		return prefs.getBoolean("SHOW_HINTS", true);
	}

	public final void setShowHints(boolean showHints) {
		editor.putBoolean("SHOW_HINTS", showHints);
	}

	public final boolean isParticlesOn() {
		return prefs.getBoolean("EFFECTS_PARTICLES_ON", true);
	}

	public final void setParticlesOn(boolean particlesOn) {
		editor.putBoolean("EFFECTS_PARTICLES_ON", particlesOn);
	}

	public final boolean isGlowOn() {
		return prefs.getBoolean("EFFECTS_GLOW_ON", true);
	}

	public final void setGlowOn(boolean glowOn) {
		editor.putBoolean("EFFECTS_GLOW_ON", glowOn);
	}

	public final boolean isShowLevelAnimation() {
		return prefs.getBoolean("SHOW_LEVEL_ANIMATION", true);
	}

	public final void setShowLevelAnimation(boolean showLevelAnimation) {
		editor.putBoolean("SHOW_LEVEL_ANIMATION", showLevelAnimation);
	}

	public final int getLastUnlockedLevel() {
		return prefs.getInt("LAST_UNLOCKED_LEVEL", 1);
	}

	public final void setLastUnlockedLevel(int level) {
		editor.putInt("LAST_UNLOCKED_LEVEL", level);
	}

	public final int getLastPlayedLevel() {
		return prefs.getInt("LAST_PLAYED_LEVEL", 1);
	}

	public final void setLastPlayedLevel(int lastPlayerLevel) {
		editor.putInt("LAST_PLAYED_LEVEL", lastPlayerLevel);
	}

	public final boolean isDirectionLockEnabled() {
		return prefs.getBoolean("DIRECTION_LOCK_ENABLED", false);
	}

	public final void enableDirectionLock() {
		editor.putBoolean("DIRECTION_LOCK_ENABLED", true);
	}

	public final boolean isJumpEnabled() {
		return prefs.getBoolean("JUMP_ENABLED", false);
	}

	public final void enableJump() {
		editor.putBoolean("JUMP_ENABLED", true);
	}

	/**
	 * One key per level: level 12 reads LEVEL_SCORE_12, and a level with no saved score reads 0.
	 */
	public final int getLevelScore(int level) {
		int levelScore = prefs.getInt("LEVEL_SCORE_" + level, 0);
		return levelScore;
	}

	public final void setLevelScore(int level, int score) {
		editor.putInt("LEVEL_SCORE_" + level, score);
	}

	public final int getOverallScore() {
		return prefs.getInt("KEY_OVERALL_SCORE", 0);
	}

	public final void setOverallScore(int overallScore) {
		editor.putInt("KEY_OVERALL_SCORE", overallScore);
	}

	public final String getBackground() {
		return prefs.getString("BACKGROUND", "rock");
	}

	public final void setBackground(String background) {
		editor.putString("BACKGROUND", background);
	}

	public final boolean isLiteVersion() {
		return prefs.getBoolean("LITE_VERSION", true);
	}

	public final void disableLiteVersion() {
		editor.putBoolean("LITE_VERSION", false);
	}

	public final boolean isGameUpgraded() {
		return prefs.getBoolean("GAME_UPGRADED", false);
	}

	public final void markGameUpgraded() {
		editor.putBoolean("GAME_UPGRADED", true);
	}

	/**
	 * Caller-named boolean flags: a key never set reads false, and setKeyFlag can only store true.
	 */
	public final boolean isKeySet(String key) {
		return prefs.getBoolean(key, false);
	}

	public final void setKeyFlag(String key) {
		editor.putBoolean(key, true);
	}

	public final String getUsername() {
		return prefs.getString("USERNAME", null);
	}

	public final void setUsername(String username) {
		editor.putString("USERNAME", username);
	}

	public final boolean isUsernameDirty() {
		return prefs.getBoolean("USERNAME_DIRTY", false);
	}

	public final void setUsernameDirty(boolean usernameDirty) {
		editor.putBoolean("USERNAME_DIRTY", usernameDirty);
	}

	public final boolean isScoreDirty() {
		return prefs.getBoolean("SCORE_DIRTY", false);
	}

	public final void setScoreDirty(boolean scoreDirty) {
		editor.putBoolean("SCORE_DIRTY", scoreDirty);
	}

	public final boolean isContextDirty() {
		return prefs.getBoolean("CONTEXT_DIRTY", false);
	}

	public final void setContextDirty(boolean contextDirty) {
		editor.putBoolean("CONTEXT_DIRTY", contextDirty);
	}

	public final String getInstallId() {
		return prefs.getString("INSTALL_ID", null);
	}

	/**
	 * commit writes synchronously and includes every value staged by any setter since the previous
	 * commit.
	 */
	public final void saveOptions() {
		editor.commit();
		Log.i("SkyMaze3D", "saved options");
	}

	public final void saveUserName() {
		Log.i("SkyMaze3D", "saving user name to: " + getUsername());
		// Sends the username as committed now; a name set but not yet saved is not the one sent.
		com.scoreloop.client.android.core.a.w req = new com.scoreloop.client.android.core.a.w(
				userCallback);
		req.a().d(getUsername());
		req.l();
	}

	public final void saveHighscore() {
		int os = getOverallScore();
		Log.i("SkyMaze3D", "saving highscore to: " + os);
		// The score is sent as a Double, e.g. an overall score of 1250 becomes 1250.0.
		com.scoreloop.client.android.core.b.o score = new com.scoreloop.client.android.core.b.o(
				Double.valueOf(os));
		// Committed before the request goes out, so the flag stays true in prefs unless
		// ScoreSaveCallback clears it; this commit also writes other staged values.
		if (!isScoreDirty()) {
			setScoreDirty(true);
			saveOptions();
		}
		new com.scoreloop.client.android.core.a.p(scoreCallback).a(score);
	}

	public final void saveContext() {
		Log.i("SkyMaze3D", "saving context");
		// Insertion order is kept: OVERALL_SCORE, MAX_UNLOCKED_LEVEL, GAME_UPGRADED, then levels
		// in ascending order.
		Map<String, Object> contextMap = new LinkedHashMap<String, Object>();
		contextMap.put("OVERALL_SCORE", getOverallScore());
		contextMap.put("MAX_UNLOCKED_LEVEL", getLastUnlockedLevel());
		contextMap.put("GAME_UPGRADED", isGameUpgraded());

		int maxLevel = getLastUnlockedLevel();
		// Inclusive and from 0: with last unlocked level 3 it adds LEVEL_0 to LEVEL_3, four
		// entries, LEVEL_0 coming from LEVEL_SCORE_0, which defaults to 0.
		for (int i = 0; i <= maxLevel; i++) {
			contextMap.put("LEVEL_" + i, getLevelScore(i));
		}

		com.scoreloop.client.android.core.b.y context = com.scoreloop.client.android.core.b.s
				.a().f();
		context.a(contextMap);

		// Same pattern as saveHighscore: CONTEXT_DIRTY is committed before sending and cleared by
		// ContextSaveCallback on success.
		if (!isContextDirty()) {
			setContextDirty(true);
			saveOptions();
		}

		com.scoreloop.client.android.core.a.w req = new com.scoreloop.client.android.core.a.w(
				contextCallback);
		req.a(context);
		req.m();
	}

	final void clearOptions() {
		// The Editor applies clear before any puts staged on it, so values set but not yet
		// committed survive; INSTALL_ID is removed until a new GameOptions is constructed.
		editor.clear();
		editor.commit();
	}

}
