package raft.jumpy;

import com.peldanex.core.Color;

/**
 * Configuration settings for the game.
 */
public final class Settings {
	/**
	 * Bounds use the second root of the quadratic; the far bounds are ten times as large.
	 */
	public static final float boundLow = Solver.solveQuadratic(-1.5f)[1],
		  boundLowFar = boundLow * 10;

	public static final float boundHigh = Solver.solveQuadratic(-5.5f)[1],
		  boundHighFar = boundHigh * 10;

	/** How high to place the camera */
	public static float cameraHeight = -6;

	public static final Color origin = new Color(0, 0, 0);

	public static final Color spawnOffset = new Color(0, 0, 50);

	/** How far to place the camera */
	public static float cameraDistance = 7;

	/** Whether the camera tweens around the level at its start */
	public static boolean enabled = true;

	/**
	 * Starts at the lowest detail level.
	 */
	public static DetailLevel detailLevel = DetailLevel.LOW;
}
