/*
 * An image button that plays a shared wave animation and a click sound when clicked or selected.
 * The real click is delayed until that animation's duration has passed. It is made focusable in
 * every constructor so key navigation can reach it.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import raft.jumpy.android.market_lite.JumpyActivity;
import raft.jumpy.android.market_lite.R;

public class JImageButton extends ImageView implements FocusableItem {

	/**
	 * Loaded once and shared by all JImageButton instances; separate from JButton's copy.
	 */
	private static Animation waveAnimation;
	
	private static synchronized Animation getWaveAnimation(Context context) {
		if(waveAnimation == null)
			waveAnimation = AnimationUtils.loadAnimation(context, R.anim.wave_scale);
		return waveAnimation;
	}

	public JImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
	}

	public JImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
	}

	public JImageButton(Context context) {
		super(context);
		setFocusable(true);
	}
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		isPressed();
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
	/**
	 * Disabled buttons return false. Otherwise the animation and sound start at once, and
	 * JImageButtonUpdateTask runs the real click after the animation's duration. True is returned
	 * before any listener runs.
	 */
	@Override
	public boolean performClick() {
		if(!isEnabled())
			return false;
		startAnimation(getWaveAnimation(getContext()));
		JumpyActivity.getInstance().playClickSound();
		postDelayed(new JImageButtonUpdateTask(this), getWaveAnimation(getContext()).getDuration());
		return true;
	}

	// Runs the plain click once the wave animation has finished
	void performDefaultClick() {
		super.performClick();
	}
}
