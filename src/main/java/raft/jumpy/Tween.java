package raft.jumpy;

import com.peldanex.core.Vector3;

/**
 * Common interface for Jumpy tween classes.
 * 
 */
public interface Tween extends Trajectory {
	/**
	 * Calculates the position for the next frame.
	 * 
	 * @param delta		Elapsed time in seconds
	 * 
	 * @return		The location for the next frame
	 */
	public Vector3 step(final float delta);
}
