/*
 * Runs the activity's loadResources on its own thread and wraps any exception in a
 * RuntimeException, which ends this thread uncaught.
 */
package raft.jumpy.android.market_lite;

final class InitThread extends Thread
{
  final JumpyActivity activity;
  
  InitThread( final JumpyActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    try {
      activity.loadResources();
    } catch( Exception e ) {
      throw new RuntimeException( e );
    }
  }
}
