package raft.jumpy.android.market_lite;

import android.util.Log;

import raft.jumpy.Level;
import raft.jumpy.SkyboxLoader;

/**
 * Runs on the GL thread: swaps the six skybox textures for the current theme, then posts the game
 * start to the UI thread.
 */
final class LevelBackgroundTask implements Runnable
{
	
	//Members
	//==================================================================================================================

	final LevelLoader loader;
	final Level game;
	final raft.jumpy.objects.Level view;
	final JoystickBallController scene;
	
	//Constructors
	//==================================================================================================================

	LevelBackgroundTask(LevelLoader loader, Level game, raft.jumpy.objects.Level view,
            JoystickBallController scene)
    {
		this.loader = loader;
		this.game = game;
		this.view = view;
		this.scene = scene;
    }
	
	//Methods
	//==================================================================================================================

    public final void run()
	{                                                 
		try
		{                               
			final GameRenderer renderer = this.loader.activity.renderer;
		    Log.v("SkyMaze3D", "changing background to: " + renderer.activity.languageCode);
          
			com.peldanex.core.Quality quality = renderer.scene;

	        com.peldanex.core.MusicManager musicManager = com.peldanex.core.MusicManager.getInstance();

	        // The old faces are only unloaded when the back face is present, as after the first
	        // load all six exist together.
	        if (musicManager.contains("SB_BACK.JPG"))
	        {
	            System.out.println("unloading skybox");
	            musicManager.unloadTexture(quality, musicManager.getTexture("SB_BACK.JPG"));
	            musicManager.unloadTexture(quality, musicManager.getTexture("SB_FRONT.JPG"));
	            musicManager.unloadTexture(quality, musicManager.getTexture("SB_LEFT.JPG"));
	            musicManager.unloadTexture(quality, musicManager.getTexture("SB_RIGHT.JPG"));
	            musicManager.unloadTexture(quality, musicManager.getTexture("SB_BOTTO.JPG"));
	            musicManager.unloadTexture(quality, musicManager.getTexture("SB_TOP.JPG"));
	        }
	        com.peldanex.core.util.MemoryUtil.cleanup();         
	        // Loads the new faces for the theme already stored on the activity by the loader.
	        SkyboxLoader.loadSkybox(renderer.activity.soundManager, renderer.activity.languageCode);
	        com.peldanex.core.util.MemoryUtil.cleanup();
	        // Uploads the new textures now so the first game frame does not stall on them.
	        musicManager.preWarm(renderer.activity.renderer.scene);
		      
		    Log.i("SkyMaze3D", "changed background to: " + renderer.activity.languageCode);
            
			// The game starts only after the textures are in place.
			this.loader.activity.handler.post(new GameStartTask(this.loader.activity, this.game, this.view, this.scene));
		}    
		catch (Exception e)
		{
			// Wrapped because run() cannot throw checked exceptions; this ends the GL thread.
			throw new RuntimeException(e);
		}    
	}
	
	
	
}
