/*
 * Passes controller joystick movement to the activity's input handler, but only while no view is
 * shown and a session is running and not completed; any other movement is dropped.
 */
package raft.jumpy.android.market_lite;

final class ActivityStickListener implements com.ixrilia.controller.event.JoystickListener
{
  
  final JumpyActivity activity;
  
  ActivityStickListener( final JumpyActivity activity )
  {
    this.activity = activity;
  }
  
  @Override
  public final void onJoystickMoved( final com.ixrilia.controller.event.JoystickEvent event )
  {
    if( activity.currentView == null && activity.gameSession != null && !activity.gameSession.isCompleted() ) {
      activity.inputHandler.onJoystickInput( event );
    }
  }
  
}
