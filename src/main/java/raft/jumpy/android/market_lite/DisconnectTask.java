/*
 * Disconnects the activity's controller on its own thread and then dismisses the progress dialog
 * it was given. An IOException from the disconnect is only logged, so the dialog is dismissed
 * either way.
 */
package raft.jumpy.android.market_lite;

import android.app.ProgressDialog;
import android.util.Log;

import java.io.IOException;

final class DisconnectTask extends Thread
{
	
	//Members
	//==================================================================================================================

	final JumpyActivity activity;
	final ProgressDialog dialog;
	
	//Constructors
	//==================================================================================================================

	DisconnectTask(JumpyActivity activity, ProgressDialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}
	
	//Methods
	//==================================================================================================================
	 	

	public final void run()
	{
		try
		{
			activity.controller.disconnect();
		}
		catch (IOException e)
		{
			Log.w("SkyMaze3D", "disconnect exception", e);
		}
		// This runs after the try block on both paths, so a failed disconnect never leaves the
		// dialog showing.
		dialog.dismiss();	 
	}
}
