/*
 * A font-aware text button that plays a shared wave animation and a click sound when it is clicked
 * or selected. The real click is delayed until the animation's duration has passed. It is used as
 * an item of the focus navigators in the menu widgets.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import raft.jumpy.android.market_lite.JumpyActivity;
import raft.jumpy.android.market_lite.R;

public class JButton extends FontTextView implements FocusableItem{
	/**
	 * Loaded once and shared by every JButton; the accessor is synchronized so concurrent first
	 * calls load it only once.
	 */
	private static Animation waveAnimation;
	
	private static synchronized Animation getWaveAnimation(Context context) {
		if(waveAnimation == null)
			waveAnimation = AnimationUtils.loadAnimation(context, R.anim.wave_scale);
		return waveAnimation;
	}

	public JButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public JButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JButton(Context context) {
		super(context);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		isSelected();
	}
	/**
	 * A disabled button returns false with no effect. Otherwise the animation and sound start now,
	 * and the real click runs through JButtonUpdateTask after the animation's duration. True is
	 * returned before the listener has run.
	 */
	@Override
	public boolean performClick() {
		if(!isEnabled())
			return false;
		startAnimation(getWaveAnimation(getContext()));
		JumpyActivity.getInstance().playClickSound();
		postDelayed(new JButtonUpdateTask(this), getWaveAnimation(getContext()).getDuration());
		return true;
	}
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if(selected) {
			startAnimation(getWaveAnimation(getContext()));
			JumpyActivity.getInstance().playClickSound();
		} else {
			clearAnimation();
		}
	}
	
	// Runs the plain click once the wave animation has finished
	void performDefaultClick() {
		super.performClick();
	}
}
