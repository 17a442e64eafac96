/*
 * Declares an empty public class with no members of its own.
 */
package raft.jumpy;

public class Placeholder {
}
