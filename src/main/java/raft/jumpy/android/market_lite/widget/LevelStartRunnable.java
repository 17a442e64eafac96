/*
 * Runs once the wave animation on a tapped level has had time to play. It is posted with a delay
 * equal to that animation's duration. It clears the view's animation, then passes the level number
 * to the game listener's onError if a listener is set.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

import raft.jumpy.LevelInfo;

final class LevelStartRunnable implements Runnable {
	final SelectLevelItemClickListener parent;
		final View view;
		final LevelInfo level; 
	
		LevelStartRunnable(SelectLevelItemClickListener parent, View view, LevelInfo level) {
			this.parent = parent;
			this.view = view;
			this.level = level;
		}
	
		@Override
		public final void run() {
			view.setAnimation(null);
			
			if(parent.widget.gameListener != null)
				parent.widget.gameListener.onError(level.levelNumber);
		}
	}
