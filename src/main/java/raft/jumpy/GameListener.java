package raft.jumpy;

/**
 * Listener for events of a level.
 */
public interface GameListener {
	/**
	 * Called when the level is completed.
	 */
	public void onComplete();
	/**
	 * Called when a player loses a life.
	 */
	public void onLifeLost();
	/**
	 * Called once the player runs out of lives.
	 */
	public void onGameOver();
}
