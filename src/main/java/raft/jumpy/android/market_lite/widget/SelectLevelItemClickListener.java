package raft.jumpy.android.market_lite.widget;

import android.view.View;
import android.widget.AdapterView;

import raft.jumpy.LevelInfo;
import raft.jumpy.android.market_lite.JumpyActivity;

final class SelectLevelItemClickListener implements AdapterView.OnItemClickListener {
	final SelectLevelWidget widget;
	
	SelectLevelItemClickListener(SelectLevelWidget widget) {
		this.widget = widget;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		LevelInfo level = widget.levels[position];
				
		// Acts only on levels that are neither locked nor past the lite cap; taps on any other level do
		// nothing.
		if(!level.locked && ! level.needsUpgrade) {
			view.startAnimation(SelectLevelWidget.loadWaveAnimation(widget.getContext()));
			
			JumpyActivity.getInstance().playClickSound();
			
			Runnable r = new LevelStartRunnable(this, view, level);
			// Starts the level after a delay equal to the wave animation's length, so the wave
			// finishes first.
			widget.postDelayed(r, SelectLevelWidget.loadWaveAnimation(widget.getContext()).getDuration());
		}
	}
}
