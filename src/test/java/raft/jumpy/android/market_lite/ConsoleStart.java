package raft.jumpy.android.market_lite;

import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The start of the console build: JumpyOuyaActivity on the console's resources. */
@RunWith(ConsoleRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleStart extends JumpyStart {

	/**
	 * Fixed, so the -Dactivity property that JumpyStart reads is ignored here.
	 */
	@Override
	Class<? extends JumpyActivity> variant() {
		return JumpyOuyaActivity.class;
	}
}
