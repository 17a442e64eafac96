package raft.jumpy.android.market_lite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the game under Robolectric, its host here, and plays the GL thread's part for
 * -Dframes frames (300 unless given). -Dactivity names the variant, JumpyActivity unless given, or
 * JumpyAdActivity; ConsoleStart runs the console build. It prints each screen shown with the game
 * state, and saves a PNG of the window in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JumpyStart {

	/**
	 * Overridden by ConsoleStart; an unknown -Dactivity name throws ClassNotFoundException here.
	 */
	Class<? extends JumpyActivity> variant() throws ClassNotFoundException {
		return Class.forName(JumpyActivity.class.getPackage().getName() + "." + System.getProperty("activity", "JumpyActivity"))
				.asSubclass(JumpyActivity.class);
	}

	@Test
	public void start() throws Exception {
		final GameHost host = new GameHost(variant());
		GameState shown = null;
		// Integer.getInteger gives 300 when -Dframes is unset or not a number; 0 or less runs no
		// frame.
		for (int frame = Integer.getInteger("frames", 300); frame > 0; frame--) {
			host.frame();
			// Printed only when the screen changes, not every frame.
			if (host.activity.currentState != shown) {
				shown = host.activity.currentState;
				System.out.println(host.report());
			}
		}
		System.out.println(host.report());

		final View window = host.activity.getWindow().getDecorView();
		// createBitmap throws for a zero width or height, so the window must be laid out by now.
		final Bitmap image = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		// Real pixels depend on the native graphics mode set on the class.
		window.draw(new Canvas(image));
		// target/ must exist: FileOutputStream makes no folders.
		final File file = new File("target", host.activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window: " + file);
	}
}
