/*
 * The two scopes that the scope toggle switches the high score list between.
 */
package raft.jumpy.android.market_lite.widget;

enum HighScoreScope {
    TOP, ME
}
