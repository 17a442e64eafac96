/*
 * Unchecked exception that UniqueKeyMap throws when a key is added a second time.
 */
package raft.jumpy;

import java.io.Serializable;

public final class JumpyException extends RuntimeException implements
        Serializable {

    public JumpyException() {
    }

    public JumpyException(final String message) {
        super(message);
    }
}
