/*
 * Implements Host with no members, which compiles only if Host has no abstract methods.
 */
package raft.jumpy.android.market_lite;

import raft.jumpy.Host;

final class JumpyListenerStub implements Host {

}
