/*
 * A public final class holding nothing but an empty no-argument constructor.
 */
package raft.jumpy;

public final class Stub {
	public Stub() {
		super();
	}
}
