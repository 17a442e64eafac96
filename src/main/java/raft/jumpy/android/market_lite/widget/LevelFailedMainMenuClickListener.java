/*
 * On click, sends progress code 1006 to the level-failed widget's game listener, the code the
 * upgrade screen sends on Back; does nothing with no listener.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

final class LevelFailedMainMenuClickListener implements View.OnClickListener {
	final LevelFailedWidget widget;

	LevelFailedMainMenuClickListener(LevelFailedWidget widget) {
		this.widget = widget;
	}
	
	@Override
	public final void onClick(View v) {
		if(widget.gameListener != null) {
			widget.gameListener.onProgress(1006);
		}
	}
}
