/*
 * On click, opens ShareWidget's Facebook page with the widget's context through the static
 * openFacebookPage.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

final class ShareAppClickListener implements View.OnClickListener {
	final ShareWidget widget;
	
	ShareAppClickListener(ShareWidget widget) {
		this.widget = widget;
	}
	
	@Override
	public final void onClick(View view) {
		ShareWidget.openFacebookPage(widget.getContext());
	}
}
