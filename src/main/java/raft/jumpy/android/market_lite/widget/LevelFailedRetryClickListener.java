/*
 * On click, sends progress code 1009 to the level-failed widget's game listener; does nothing when
 * no listener is set.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

final class LevelFailedRetryClickListener implements View.OnClickListener {
	final LevelFailedWidget widget;

	LevelFailedRetryClickListener(LevelFailedWidget widget) {
		this.widget = widget;
	}

	@Override
	public final void onClick(View view) {
		if(widget.gameListener != null) {
			widget.gameListener.onProgress(1009);
		}
	}
}
