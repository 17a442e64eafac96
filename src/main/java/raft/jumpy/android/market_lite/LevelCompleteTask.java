/*
 * Shows the level-completed screen. It picks the end type, shows the session result, refreshes
 * level selection and switches to LEVEL_COMPLETED, then saves the preferences' context and high
 * score if they are dirty or forceFinish is set.
 */
package raft.jumpy.android.market_lite;

import raft.jumpy.android.market_lite.widget.EndType;

final class LevelCompleteTask implements Runnable
{
	
	//Members
	//==================================================================================================================

	final JumpyActivity activity;
	final boolean forceFinish;
	
	//Constructors
	//==================================================================================================================

	LevelCompleteTask(JumpyActivity activity, boolean forceFinish)
	{
		this.activity = activity;
		this.forceFinish = forceFinish;
	}
	
	//Methods
	//==================================================================================================================

	public final void run()
	{
        // Reaching the last level takes priority over the lite limit: a lite build gives LITE_OVER
        // from level 12 onward, unless that level is also the last one.
        boolean gameCompleted = this.activity.levelIndex 
    		>= this.activity.game.getLastLevel().levelNumber;
        if (gameCompleted)
        {
        	this.activity.levelCompleted.setState(EndType.GAME_OVER);
        }
        else if (this.activity.game.isLite() && this.activity.levelIndex >= 12)
        {
        	this.activity.levelCompleted.setState(EndType.LITE_OVER);
        }
        else
        {
        	this.activity.levelCompleted.setState(EndType.REGULAR);
        }
        // This reads gameSession.result, so the session must still be set when the task runs.
        this.activity.levelCompleted.showResults(this.forceFinish, this.activity.gameSession.result);
        this.activity.selectLevel.refresh();
        this.activity.setGuiState(GameState.LEVEL_COMPLETED);
                                                     
        // With forceFinish set, both are saved even when the preferences report no changes.
        if (this.forceFinish || this.activity.game.getPreferences().isContextDirty())
        {
        	this.activity.game.getPreferences().saveContext();
        }
        if (this.forceFinish || this.activity.game.getPreferences().isScoreDirty())
        {
        	this.activity.game.getPreferences().saveHighscore();
        }
	}
	
	
	
}
