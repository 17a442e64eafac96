/*
 * Runs after the close animation. Under the widget lock it hides the buttons frame and both share
 * buttons, then clears the animation, which lets the next toggle tap through.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;

final class ShareHideRunnable implements Runnable {
	final ShareWidget widget;

	ShareHideRunnable(ShareWidget widget) {
		this.widget = widget;
	}
	
	@Override
	public final void run() {
		synchronized (widget.lock) {
			widget.buttonsFrame.setVisibility(View.INVISIBLE);
			widget.facebookButton.setVisibility(View.INVISIBLE);
			widget.twitterButton.setVisibility(View.INVISIBLE);

			widget.animation = null;
		}
	}
}
