/*
 * Applies the activity's current particlesOn setting to the loaded level view's ambient effect.
 * With no view loaded it does nothing, and LevelLoader passes particlesOn when it builds the next
 * view.
 */
package raft.jumpy.android.market_lite;

import android.util.Log;

final class ParticleToggleTask implements Runnable
{
	
	//Members
	//==================================================================================================================

	final JumpyActivity activity;
	
	//Constructors
	//==================================================================================================================

	ParticleToggleTask(JumpyActivity activity)
	{
		this.activity = activity;
	}

	//Methods
	//==================================================================================================================

	public final void run()
	{
		if (this.activity.levelData != null)
		{
			this.activity.levelData.setAmbient(this.activity.particlesOn);
			Log.i("SkyMaze3D", "changing particle state, enabled: " + this.activity.particlesOn);
		}                           	
	}
	
	
	
}
