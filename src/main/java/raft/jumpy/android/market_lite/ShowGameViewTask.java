/*
 * Makes the GL view visible, then calls setGuiState with the activity's own current guiState so
 * that state is applied again.
 */
package raft.jumpy.android.market_lite;

import android.view.View;

final class ShowGameViewTask implements Runnable
{
	
	//Members
	//==================================================================================================================

	final JumpyActivity activity;
	
	//Constructors
	//==================================================================================================================

	ShowGameViewTask(JumpyActivity activity)
	{
		this.activity = activity;
	}

	//Methods
	//==================================================================================================================

	public final void run()
	{
		activity.glView.setVisibility(View.VISIBLE);
		activity.setGuiState(activity.guiState);

	}
	
	
	
}
