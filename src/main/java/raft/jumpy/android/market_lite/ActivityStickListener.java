package raft.jumpy.android.market_lite;

final class ActivityStickListener implements com.ixrilia.zc.a.f
{
  
  final JumpyActivity activity;
  
  ActivityStickListener( final JumpyActivity activity )
  {
    this.activity = activity;
  }
  
  @Override
  public final void a( final com.ixrilia.zc.a.h event )
  {
    // The stick moves the player only during active play.
    if( activity.currentView == null && activity.gameSession != null && !activity.gameSession.isCompleted() ) {
      activity.inputHandler.onJoystickInput( event );
    }
  }
  
}
