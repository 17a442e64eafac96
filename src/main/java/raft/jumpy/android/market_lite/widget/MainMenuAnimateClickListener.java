/*
 * On click, calls the main menu widget's updateButtons; nothing is sent to a game listener, so no
 * null check is needed.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

final class MainMenuAnimateClickListener implements View.OnClickListener {
	final MainMenuWidget widget;

	MainMenuAnimateClickListener(MainMenuWidget widget) {
		this.widget = widget;
	}

	@Override
	public final void onClick(View v) {
		widget.updateButtons();
	}
}
