/*
 * Clears the share widget's current animation under its lock, so the next toggle tap is not turned
 * away as still animating.
 */
package raft.jumpy.android.market_lite.widget;

final class ShareClearAnimationRunnable implements Runnable {
	final ShareWidget widget;

	ShareClearAnimationRunnable(ShareWidget widget) {
		this.widget = widget;
	}
	
	@Override
	public final void run() {
		synchronized (widget.lock) {
			widget.animation = null;
		}
	}
}
