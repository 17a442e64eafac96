package raft.jumpy;

/**
 * Common interface for Jumpy marker classes.
 * 
 */
public interface Marker extends Trajectory {
}
