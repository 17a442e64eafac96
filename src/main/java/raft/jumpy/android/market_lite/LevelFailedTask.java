/*
 * Only switches the GUI to LEVEL_FAILED, wrapped in a Runnable so it can be posted to run on
 * another thread.
 */
package raft.jumpy.android.market_lite;

final class LevelFailedTask implements Runnable
{
	
	//Members
	//==================================================================================================================

	final JumpyActivity activity;
	
	//Constructors
	//==================================================================================================================

	LevelFailedTask(JumpyActivity activity)
	{
		this.activity = activity;
	}
	
	//Methods
	//==================================================================================================================

	public final void run()
	{
		this.activity.setGuiState(GameState.LEVEL_FAILED);
	}
	
	
	
}
