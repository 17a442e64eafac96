/*
 * Unchecked exception that Solver throws when its equation has no real solution.
 */
package raft.jumpy;

public final class MathException extends RuntimeException {

    public MathException() {
    }

    /**
     * @see RuntimeException#RuntimeException(String)
     */
    public MathException(String message) {
        super(message);
    }
}
