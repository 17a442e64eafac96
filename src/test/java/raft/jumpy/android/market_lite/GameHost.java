package raft.jumpy.android.market_lite;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The host's part, for the tests and the start: a device with a multi-touch screen and playable
 * media, the activity built by Robolectric, and the GL thread's calls to the game's renderer with a
 * GL10 that does nothing, the main looper run for 16 ms between frames.
 */
final class GameHost {
	/** The device GL: a GL10 that does nothing (the engine's frame buffer is itself a stand-in). */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

	/** The centre of the move pad on this 800x480 screen, in the default right-handed layout. */
	static final int MOVE_PAD_X = 656, MOVE_PAD_Y = 352;

	/**
	 * The end of the media (a second long here). Robolectric's own end event restarts a looping player,
	 * scheduling its next event, and then the shadow's handler schedules it once more, so a looping
	 * player's pending events doubled each second. This one restarts it and leaves the scheduling to
	 * the handler; a player that does not loop completes.
	 */
	static final ShadowMediaPlayer.MediaEvent END = (player, shadow) -> {
		if (player.isLooping()) {
			shadow.setCurrentPosition(0);
			shadow.doStart();
			shadow.getHandler().removeMessages(ShadowMediaPlayer.MEDIA_EVENT);
		} else {
			shadow.doStop();
			shadow.invokeCompletionListener();
		}
	};

	final JumpyActivity activity;
	final GameRenderer renderer;
	/** posts the mark that ends a step of frame() */
	private final Handler steps = Handler.createAsync(Looper.getMainLooper());

	/**
	 * Order matters: the static instance is cleared and the media and multi-touch setup made
	 * before setup() builds the activity; the surface calls wait for resources, and the main menu
	 * for the surface size.
	 */
	GameHost(Class<? extends JumpyActivity> variant) {
		newProcess();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// A one-second track whose only scheduled event is END at 1000 ms; the default events
			// are cleared first.
			final ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(1000, 0);
			media.events.clear();
			media.scheduleEventAtOffset(1000, END);
			return media;
		});
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		activity = Robolectric.buildActivity(variant).setup().get();
		renderer = activity.getRenderer();
		// Resources load off the main looper, so until() also sleeps real time here.
		until(() -> activity.resourcesReady, "resources loaded");
		renderer.onSurfaceCreated(GL, null);
		// 800x480 is what MOVE_PAD_X, MOVE_PAD_Y and the touches at 400, 240 (the centre) assume.
		renderer.onSurfaceChanged(GL, 800, 480);
		until(() -> activity.currentState == GameState.MAIN_MENU, "main menu");
	}

	/**
	 * Each start is a new process: the activity that an earlier start left in the static instance
	 * would otherwise be restored, as when Android recreates the activity.
	 */
	private static void newProcess() {
		try {
			final java.lang.reflect.Field instance = JumpyActivity.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * One GL frame, then 16 ms of the main looper, a millisecond a step. As on a device, time moves on
	 * while tasks run: each step runs the tasks due when it begins, up to a mark posted behind them
	 * (asynchronous, so that a layout barrier does not hold it), and a task posted during a step waits
	 * for the next. A task that posts itself again so runs once a step rather than forever.
	 */
	void frame() {
		renderer.onDrawFrame(GL);
		final ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int step = 0; step < 16; step++) {
			// The clock moves first, so each step runs what falls due at its new millisecond.
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			final Runnable mark = () -> { };
			steps.post(mark);
			while (steps.hasCallbacks(mark)) {
				looper.runOneTask();
			}
		}
	}

	/** Frames until done, giving the game's own threads (resource and level loading) time to run. */
	void until(BooleanSupplier done, String what) {
		// At most 2000 frames, that is 32 s of clock (2000 x 16 ms), plus real sleeps while
		// loading.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			frame();
			// The load threads run in real time, not on the looper clock, so they get 5 ms of it
			// per frame.
			if (activity.loadThread != null || !activity.resourcesReady) {
				// The interrupt flag is restored and the frames go on.
				try { Thread.sleep(5); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
			}
		}
		if (!done.getAsBoolean()) {
			// The report shows the screen and level reached when the wait ran out.
			throw new AssertionError("not reached: " + what + "; " + report());
		}
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		// The frame runs the looper tasks that the click posted.
		frame();
	}

	/** A key pressed and released, as the window hands it to the activity. */
	void key(int keyCode) {
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frame();
	}

	void touch(int action, int x, int y) {
		// No frame follows a touch; callers frame when they need its effect.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Loads a level as a pick in select-level does, and skips its intro with a touch. */
	void play(int levelNumber) {
		activity.loadLevel(levelNumber);
		// Both at once: NONE and the intro's tween, as the skipping touch must land during the
		// intro.
		until(() -> activity.currentState == GameState.NONE && activity.gameSession.camera.isTweening(), "intro of level " + levelNumber);
		touch(MotionEvent.ACTION_DOWN, 400, 240);
		until(() -> !activity.gameSession.camera.isTweening(), "play");
	}

	/** Drags the move pad by dx, dy (up is positive) for the given frames, then lets the ball settle. */
	void roll(int dx, int dy, int frames) {
		touch(MotionEvent.ACTION_DOWN, MOVE_PAD_X, MOVE_PAD_Y);
		// Touch y grows downward, so an upward dy is subtracted.
		touch(MotionEvent.ACTION_MOVE, MOVE_PAD_X + dx, MOVE_PAD_Y - dy);
		for (int i = 0; i < frames; i++) {
			frame();
		}
		touch(MotionEvent.ACTION_UP, MOVE_PAD_X + dx, MOVE_PAD_Y - dy);
		// 30 frames, 480 ms of clock, for the ball to come to rest.
		for (int i = 0; i < 30; i++) {
			frame();
		}
	}

	/** Level 1: up to the key, back, right over the diamond, and up onto the exit. */
	void completeLevel1() {
		play(1);
		// The route is fixed: changing level 1's layout or how far a roll carries breaks every
		// test that completes it.
		roll(0, 60, 20);
		roll(0, -60, 20);
		roll(60, 0, 20);
		roll(60, 0, 20);
		roll(0, 60, 20);
		until(() -> activity.currentState == GameState.LEVEL_COMPLETED, "level completed");
	}

	/** What a player sees: the screen shown and the game state. */
	String report() {
		// gameSession is null until a level has been loaded.
		final raft.jumpy.Level session = activity.gameSession;
		return "screen " + activity.currentState + (session == null ? ", no level"
				: ", level " + activity.levelIndex + " \"" + activity.levelTitle + "\", lives " + session.getLives()
				+ ", clock " + session.getElapsed() / 1000 + " s, score " + session.result.getScore()
				+ (session.isCompleted() ? ", completed" : session.isFailed() ? ", failed" : ""));
	}
}
