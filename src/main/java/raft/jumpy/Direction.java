package raft.jumpy;

/**
 * Directions in which the Camera can be pointed towards
 */
public enum Direction {
	/** all directions supported by camera */
	NORTH, EAST, SOUTH, WEST;
}
