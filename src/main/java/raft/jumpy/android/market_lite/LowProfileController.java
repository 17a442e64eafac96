/*
 * Keeps the activity's system bars in low-profile mode. It dims them when it is constructed and
 * listens for visibility changes on the decor view; whenever the low-profile flag is cleared, it
 * posts a NavHideTask to the handler to dim them again two seconds later.
 */
package raft.jumpy.android.market_lite;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;

public final class LowProfileController implements View.OnSystemUiVisibilityChangeListener
{

	//Members
	//==================================================================================================================
	
	final Activity activity;
	final Handler handler;
	/**
	 * A single task instance is shared and posted again each time the flag is lost.
	 */
	final Runnable hideNavTask = new NavHideTask(this);
	

	public LowProfileController(final Activity activity, final Handler handler)
	{
		this.activity = activity;
		this.handler = handler;

		activity.getWindow().getDecorView()
				.setOnSystemUiVisibilityChangeListener(this);
		enterLowProfile(this.activity);

	}

	@Override
	public final void onSystemUiVisibilityChange(final int visibility)
	{
		Log.d("SkyMaze3D", "SystemUiVisibilityChange:" + visibility);
		if ( (visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0)
		{
			Log.d("SkyMaze3D", "scheduling nav hider");
			handler.postDelayed(this.hideNavTask, 2000);
		}

	}
	
	static final void enterLowProfile(final Activity activity)
	{
		Log.d("SkyMaze3D", "switching to low profile");
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

	}

}
