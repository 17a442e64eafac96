/*
 * GUI states; the renderer treats NONE as a level in play and every other state as a menu or
 * dialog screen.
 */
package raft.jumpy.android.market_lite;

enum GameState
{
	NONE,
	MAIN_MENU,
	SELECT_LEVEL,
	LOADING,
	GAME_PAUSED,
	LEVEL_COMPLETED,
	LEVEL_FAILED,
	OPTIONS,
	HIGH_SCORES,
	ABOUT,
	UPGRADE_OUYA

}
