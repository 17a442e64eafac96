/*
 * Declares an empty package-private final class with no fields or methods.
 */
package raft.jumpy;

final class DirectionSwitchMapA {
}
