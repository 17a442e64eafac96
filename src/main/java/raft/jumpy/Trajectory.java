package raft.jumpy;

/**
 * Note that isFinished returns true while running, not after it ends.
 */
public interface Trajectory {

    /**
     * Determines if the trajectory is still running.
     * 
     * @return true while the trajectory has not finished
     */
    boolean isFinished();

    /**
     * Evaluates the trajectory at the time delta.
     * 
     * @param deltaTime
     *            the change in time since the last evaluation
     * @return the result of the evaluation
     */
    Object evaluate(float deltaTime);
}
