package raft.jumpy;

/**
 * A path that is evaluated step by step while it runs.
 */
public interface Trajectory {

    /**
     * Determines if the trajectory is still running.
     * 
     * @return true while the trajectory has not finished
     */
    boolean isRunning();

    /**
     * Evaluates the trajectory at the time delta.
     * 
     * @param deltaTime
     *            the change in time since the last evaluation
     * @return the result of the evaluation
     */
    Object evaluate(float deltaTime);
}
