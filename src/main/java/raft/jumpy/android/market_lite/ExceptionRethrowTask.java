/*
 * LevelLoader posts this Runnable to the activity's handler when loading fails. It returns the GUI
 * to the main menu, then rethrows the stored exception, wrapped in a RuntimeException, on the
 * thread that runs it.
 */
package raft.jumpy.android.market_lite;

final class ExceptionRethrowTask implements Runnable
{
	
	//Members
	//==================================================================================================================

	final JumpyActivity activity;
	final Exception cause;
	
	//Constructors
	//==================================================================================================================

	ExceptionRethrowTask(JumpyActivity activity, Exception e)
	{
		this.activity = activity;
		this.cause = e;
	}
	
	//Methods
	//==================================================================================================================

	public final void run()
	{
		this.activity.setGuiState(GameState.MAIN_MENU);       
		// The menu state is set before the unchecked exception leaves run().
		throw new RuntimeException(this.cause);
	}
	
	
	
}
