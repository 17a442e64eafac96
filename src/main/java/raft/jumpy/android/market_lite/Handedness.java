/*
 * Layout choice stored by name; GameOptions.getLayout falls back to RIGHT_HANDED.
 */
package raft.jumpy.android.market_lite;

public enum Handedness {

	LEFT_HANDED, RIGHT_HANDED;

}
