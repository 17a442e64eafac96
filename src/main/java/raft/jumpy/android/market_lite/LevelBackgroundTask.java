/*
 * LevelLoader queues this on the GL view when a level needs a different sky theme. On the GL
 * thread it swaps the skybox textures through the renderer's runPendingTask, then posts a
 * GameStartTask to the activity's handler, so the level starts only once the new sky is loaded.
 * Any failure is rethrown unchecked on the GL thread, and then no GameStartTask is posted.
 */
package raft.jumpy.android.market_lite;

import android.util.Log;

import raft.jumpy.Level;

final class LevelBackgroundTask implements Runnable
{
	
	//Members
	//==================================================================================================================

	final LevelLoader loader;
	final Level game;
	final raft.jumpy.objects.Level view;
	final JoystickBallController hud;
	
	//Constructors
	//==================================================================================================================

	LevelBackgroundTask(LevelLoader loader, Level game, raft.jumpy.objects.Level view,
            JoystickBallController hud)
    {
		this.loader = loader;
		this.game = game;
		this.view = view;
		this.hud = hud;
    }
	
	//Methods
	//==================================================================================================================

    public final void run()
	{                                                 
		try
		{                               
			final GameRenderer renderer = this.loader.activity.renderer;
		    Log.v("SkyMaze3D", "changing background to: " + renderer.activity.background);
          
			// Swaps the skybox faces for the theme already stored on the activity by the loader.
			renderer.runPendingTask();
		      
		    Log.i("SkyMaze3D", "changed background to: " + renderer.activity.background);
            
			// Posting hands GameStartTask to the handler's thread rather than running it on the GL
			// thread.
			this.loader.activity.handler.post(new GameStartTask(this.loader.activity, this.game, this.view, this.hud));
		}    
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}    
	}
	
	
	
}
