/*
 * Posted to the activity's handler once a level is built, either directly by LevelLoader or by
 * LevelBackgroundTask after a skybox change. It installs the new model, view and HUD controller on
 * the activity, clears pending tween-cancel and panel-skip requests, switches the GUI to the
 * in-game NONE state and reports the level index.
 */
package raft.jumpy.android.market_lite;

import raft.jumpy.Level;

final class GameStartTask implements Runnable
{
	
	//Members
	//==================================================================================================================

	final Level game;
	final raft.jumpy.objects.Level view;
	final JoystickBallController hud;
	final JumpyActivity activity;
    //Constructors
	//==================================================================================================================

	GameStartTask(JumpyActivity activity, Level game,raft.jumpy.objects.Level view,
            JoystickBallController hud)
    {
		this.activity = activity;
		this.game = game;
		this.view = view;
		this.hud = hud;
    }
	
	//Methods
	//==================================================================================================================

    public final void run()
	{
    	this.activity.gameSession = game;
    	this.activity.levelData = view;  
    	this.activity.inputHandler = hud;
    	this.activity.renderer.needsReset = false;
    	this.activity.renderer.skipOverlay = false;
                       
    	this.activity.setGuiState(GameState.NONE); 
    	this.activity.onLevelCallback(this.activity.levelIndex);
	}
	
	
	
}
