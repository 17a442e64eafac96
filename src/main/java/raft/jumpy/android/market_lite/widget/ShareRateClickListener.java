/*
 * On click, opens ShareWidget's Twitter page with the widget's context through the static
 * openTwitterPage.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

final class ShareRateClickListener implements View.OnClickListener {
	final ShareWidget widget;
	
	ShareRateClickListener(ShareWidget widget) {
		this.widget = widget;
	}


	@Override
	public final void onClick(View view) {
		ShareWidget.openTwitterPage(widget.getContext());
	}

}
