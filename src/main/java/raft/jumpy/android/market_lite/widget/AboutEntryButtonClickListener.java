/*
 * Forwards a click to the stored button by calling its performClick; the view given at
 * construction must be a JButton, or onClick throws ClassCastException.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;
import android.widget.TextView;

final class AboutEntryButtonClickListener implements View.OnClickListener {
	final AboutEntryWidget widget;
	
	final TextView button;

	AboutEntryButtonClickListener(AboutEntryWidget widget, TextView view) {
		this.widget = widget;
		this.button = view;
	}

	@Override
	public final void onClick(View v) {
		((JButton) button).performClick();
	}
}
