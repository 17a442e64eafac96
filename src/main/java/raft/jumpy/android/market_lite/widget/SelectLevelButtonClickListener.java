/*
 * On click, sends progress code 1002 to the select-level widget's game listener; does nothing when
 * no listener is set.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

final class SelectLevelButtonClickListener implements View.OnClickListener {
	final SelectLevelWidget widget;
	
	SelectLevelButtonClickListener(SelectLevelWidget widget) {
		this.widget = widget;
	}

	@Override
	public final void onClick(View v) {
		if(widget.gameListener != null)
			widget.gameListener.onProgress(1002);
	}

}
