/*
 * The pause menu overlay, with resume, options, restart and main menu buttons. Each button gets a
 * click listener built with this widget, and the same four buttons are registered with a
 * FocusNavigator for key-driven selection. Each time the overlay is shown it replays the button
 * group's layout animation and clears the selection. Back is reported to the optional
 * ProgressListener.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import raft.jumpy.ProgressListener;
import raft.jumpy.android.market_lite.R;

public class GamePausedWidget extends LinearLayout {
	
	/**
	 * Receives the four buttons in the constructor, in the order resume, options, restart, main
	 * menu.
	 */
	private final FocusNavigator buttonNavigator = new FocusNavigator();
	private final ViewGroup buttonGroup;
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The navigator gets the key first; only keys it does not handle reach the default
		// handling.
		return buttonNavigator.handleKeyEvent(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	private final OnClickListener resumeListener = new GamePausedResumeClickListener(this);

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Re-showing the menu starts the animation again and drops any selection left from the
		// last visit.
		if (visibility == VISIBLE) {
			buttonGroup.startLayoutAnimation();
			buttonNavigator.clearSelection();
		}
	}

	private final OnClickListener restartListener = new GamePausedRestartClickListener(this);

	private final OnClickListener optionsListener = new GamePausedOptionsClickListener(this);

	private final OnClickListener mainMenuListener = new GamePausedMainMenuClickListener(this);

	/**
	 * Package-visible rather than private; may be null.
	 */
	ProgressListener listener;

	public final void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public GamePausedWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.game_paused, this, true);
		// The cast fixes the button group as a LinearLayout in the game_paused layout.
		buttonGroup = (LinearLayout)findViewById(R.id.paused_button_group);
		findViewById(R.id.paused_resume_button).setOnClickListener(resumeListener);
		findViewById(R.id.paused_options_button).setOnClickListener(optionsListener);
		findViewById(R.id.paused_main_menu_button).setOnClickListener(mainMenuListener);
		findViewById(R.id.paused_restart_button).setOnClickListener(restartListener);
		// Every button must be a JButton in the layout, or these casts fail at construction.
		buttonNavigator.addItem((JButton)findViewById(R.id.paused_resume_button));
		buttonNavigator.addItem((JButton)findViewById(R.id.paused_options_button));
		buttonNavigator.addItem((JButton)findViewById(R.id.paused_restart_button));
		buttonNavigator.addItem((JButton)findViewById(R.id.paused_main_menu_button));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(listener != null) {
				// Back is consumed even with no listener set.
				listener.onProgress(1007);
			}
			break;
		
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		
		return result;
	}
}
