/*
 * Stores the music volume bar's position in the game options on every change. It then has the
 * activity reapply its settings. The touch start and stop callbacks are empty, and fromUser is not
 * checked. Each step of a drag, and any change made in code, is saved at once.
 */
package raft.jumpy.android.market_lite.widget;

import android.widget.SeekBar;

import raft.jumpy.android.market_lite.GameOptions;
import raft.jumpy.android.market_lite.JumpyActivity;

final class OptionsSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final OptionsWidget widget;
	
	OptionsSeekBarListener(OptionsWidget widget) {
		this.widget = widget;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		GameOptions options = widget.app.getPreferences();
		options.setMusicVolume(widget.musicVolumeSeekBar.getProgress());
		options.saveOptions();
		
		JumpyActivity activity = JumpyActivity.getInstance();
		activity.applySettings();
	}
}
