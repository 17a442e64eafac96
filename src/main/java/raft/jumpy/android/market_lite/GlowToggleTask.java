/*
 * Applies the activity's current glowOn setting to the loaded level view as highlighting. With no
 * view loaded it does nothing, and LevelLoader passes glowOn when it builds the next view.
 */
package raft.jumpy.android.market_lite;

import android.util.Log;

final class GlowToggleTask implements Runnable
{
	
	//Members
	//==================================================================================================================

	final JumpyActivity activity;
	
	//Constructors
	//==================================================================================================================

	GlowToggleTask(JumpyActivity activity)
	{
		this.activity = activity;
	}

	//Methods
	//==================================================================================================================

	public final void run()
	{
		if (this.activity.levelData != null)
		{
			this.activity.levelData.setHighlight(this.activity.glowOn);
			Log.i("SkyMaze3D", "changing glow efefcts state, enabled: " + this.activity.glowOn);
		}                           	
	}
	
	
	
}
