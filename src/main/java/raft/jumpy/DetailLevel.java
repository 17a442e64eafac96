package raft.jumpy;

/**
 * Level of graphics detail.
 */
public enum DetailLevel {
	/**
	 * Ordered from lowest to highest detail.
	 */
	LOW, MEDIUM;
}
