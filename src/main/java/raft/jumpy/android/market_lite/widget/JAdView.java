/*
 * An ad view that slides in and out with layout animations. showWithAnimation makes it visible and
 * schedules an automatic hide after a given delay. hideWithAnimation runs the exit animation and
 * sets the view GONE once the animation's duration has passed. The hiding flag and the single
 * pending auto-hide task keep these two paths from overlapping.
 */
package raft.jumpy.android.market_lite.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.google.ads.AdSize;
import com.google.ads.AdView;

import raft.jumpy.android.market_lite.R;

public class JAdView extends AdView {
	public JAdView(Activity activity, AdSize size, String id) {
		super(activity, size, id);
	}

	public JAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The one pending automatic hide, if any; replaced on each show and cancelled on each hide.
	 */
	private JAdViewAutoHideTask hideTask;

	/**
	 * Set once the exit animation has been scheduled, so a second hide call during the animation
	 * does nothing.
	 */
	boolean hiding = false;

	public final void showWithAnimation(long delay) {
		setVisibility(VISIBLE);
		setLayoutAnimation(AnimationUtils.loadLayoutAnimation(
				this.getContext(), R.anim.ad_enter));
		startLayoutAnimation();
		// An earlier auto-hide is cancelled first, so only the newest delay counts.
		cancelHideTask();
		hideTask = new JAdViewAutoHideTask(this);
		getHandler().postDelayed(hideTask, delay);
		Log.v("SkyMaze3D",
				"JAdView:ShowingWithAnimation, done: "
						+ getLayoutAnimation().isDone());

	}

	public final void hideWithAnimation() {
		cancelHideTask();

		// Hiding only starts from a visible view that is not already hiding.
		if (getVisibility() == VISIBLE && !hiding) {

			LayoutAnimationController anim = AnimationUtils
					.loadLayoutAnimation(this.getContext(), R.anim.ad_exit);
			setLayoutAnimation(anim);

			Log.v("SkyMaze3D",
					"JAdView:started hide animation, duration: "
							+ anim.getAnimation().getDuration() + ", done: "
							+ anim.isDone());
			Log.v("SkyMaze3D", "anim: " + getLayoutAnimation() + " same: "
					+ (getLayoutAnimation() == anim));
			startLayoutAnimation();
			Handler h = getHandler();
			// With no handler the delayed task cannot be posted, so the view is hidden at once
			// without waiting for the animation.
			if (h == null) {
				Log.i("SkyMaze3D", "JAdView:handler is null, hiding immediately");
				setVisibility(GONE);
			} else {
				hiding = true;
				h.postDelayed(new JAdViewHideTask(this), anim.getAnimation()
						.getDuration());
			}
		}
	}


	/**
	 * Marks the task cancelled and drops the reference; the posted runnable stays in the handler
	 * queue.
	 */
	void cancelHideTask() {
		if (hideTask != null) {
			hideTask.cancelled = true;
			hideTask = null;
		}
	}
}
