/*
 * Construction phases for objects; StaticObject relies on this constant order.
 */
package raft.jumpy.objects;

public enum LoadPhase {
   IN_GAME,
   PRE_GAME_OBJECT,
   PRE_GAME_GLOW;
}
