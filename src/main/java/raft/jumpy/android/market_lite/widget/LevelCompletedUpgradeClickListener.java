/*
 * On click, sends progress code 1002 to the level-completed widget's game listener, the same code
 * the main menu upgrade button sends; does nothing with no listener.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

final class LevelCompletedUpgradeClickListener implements View.OnClickListener {
	final LevelCompletedWidget widget;

	LevelCompletedUpgradeClickListener(LevelCompletedWidget view) {
		this.widget = view;
	}

	@Override
	public final void onClick(View v) {
		if(widget.gameListener != null)
			widget.gameListener.onProgress(1002);
	}
}
