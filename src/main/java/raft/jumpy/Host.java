package raft.jumpy;

/**
 * Interface for the game host.
 */
public interface Host {
}
