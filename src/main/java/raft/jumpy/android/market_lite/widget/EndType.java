/*
 * Lists three end kinds, REGULAR, GAME_OVER and LITE_OVER, with ordinals 0, 1 and 2.
 */
package raft.jumpy.android.market_lite.widget;

public enum EndType {
	REGULAR,
	GAME_OVER,
	LITE_OVER
}
