/*
 * Opens or closes the share buttons on each tap, choosing by the widget's animating flag, which is
 * true while they are open. All work runs under the widget lock. A tap while an animation has not
 * ended is dropped. Closing runs the close animation and posts hideRunnable after its duration;
 * opening shows the buttons first, then posts showRunnable after the open animation's duration.
 */
package raft.jumpy.android.market_lite.widget;

import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;

import raft.jumpy.android.market_lite.R;

final class ShareToggleClickListener implements View.OnClickListener {
	final ShareWidget widget;
	
	ShareToggleClickListener(ShareWidget widget) {
		this.widget = widget;
	}


	@Override
	public final void onClick(View view) {

		synchronized (widget.lock) {
			// Drops the tap only while an animation is set and not yet ended; a null or finished
			// animation lets it through.
			if(widget.animation != null && !widget.animation.hasEnded()) {
				Log.d("SkyMaze3D", "ShareWidget: has ungoing animation, returning");
				return;
			}

			if(widget.animating) {
				widget.animation = AnimationUtils.loadAnimation(widget.getContext(), R.anim.close_share_widget);
				widget.buttonsContainer.startAnimation(widget.animation);
				// The flag flips at once, not when the animation ends, so the next allowed tap
				// opens again.
				widget.animating = false;
				widget.getHandler().postDelayed(widget.hideRunnable, widget.animation.getDuration());
			} else {
				widget.animation = AnimationUtils.loadAnimation(widget.getContext(), R.anim.open_share_widget);
				widget.buttonsContainer.startAnimation(widget.animation);

				// The buttons become visible before the open animation plays, so they are seen as
				// it runs.
				widget.buttonsFrame.setVisibility(View.VISIBLE);
				widget.facebookButton.setVisibility(View.VISIBLE);
				widget.twitterButton.setVisibility(View.VISIBLE);

				widget.animating = true;
				widget.getHandler().postDelayed(widget.showRunnable, widget.animation.getDuration());
			}
		}
	}

}
