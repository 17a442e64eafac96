/*
 * Declares a public final class with no members or behavior.
 */
package raft.jumpy.android.market_lite;

public final class EmptyHolder {

}
