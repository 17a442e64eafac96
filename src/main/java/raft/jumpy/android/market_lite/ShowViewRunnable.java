/*
 * Makes the activity's GL view visible and starts its music, leaving the music off when
 * musicVolume is zero or less.
 */
package raft.jumpy.android.market_lite;

import android.view.View;

final class ShowViewRunnable implements Runnable
{
  final JumpyActivity activity;
  
  ShowViewRunnable( final JumpyActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.glView.setVisibility( View.VISIBLE );
    if( activity.musicVolume > 0 ) {
      activity.music.start();      
    }
  }
}
