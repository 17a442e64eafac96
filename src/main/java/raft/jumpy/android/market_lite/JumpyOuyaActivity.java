/*
 * Game activity for the console build, which takes gamepad input through Android's own motion and
 * key events. During play, stick and trigger values go to the input handler. L1 and R1 confirm a
 * completed level or skip the level panel overlay, other keys are offered to the input handler
 * before the superclass, and touches are consumed and ignored.
 */
package raft.jumpy.android.market_lite;

import android.os.Bundle;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class JumpyOuyaActivity extends JumpyActivity {

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    Log.i( "SkyMaze3D", "JumpyOuyaActivity.onCreate" );
    super.onCreate( savedInstanceState );
    tv.zalvetra.console.api.b.a( this );
  }
  
  @Override
  public boolean onGenericMotionEvent( final MotionEvent event ) {
    if( ( event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK ) != 0 ) {
      if( getCurrentView() == null && gameSession != null && !gameSession.isCompleted() ) {
        // AXIS_Z and AXIS_RZ serve as the stick, scaled from -1..1 to -100..100; y is negated so
        // pushing up is positive, e.g. RZ -0.5 becomes 50.
        float x = event.getAxisValue( MotionEvent.AXIS_Z );
        float y = event.getAxisValue( MotionEvent.AXIS_RZ );
        float thrLeft = event.getAxisValue( MotionEvent.AXIS_LTRIGGER );
        // Trigger values are passed on unscaled.
        float thrRight = event.getAxisValue( MotionEvent.AXIS_RTRIGGER );
        inputHandler.applyJoystickVector( ( int )( x * 100 ), ( int )( y * -100 ) );
        inputHandler.updateTriggers( thrLeft, thrRight );
      }
    }
    // Returns true for every motion event, joystick or not, so none reach the superclass.
    return true;
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if( getCurrentView() == null && gameSession != null ) {
      switch( keyCode ) {
        case KeyEvent.KEYCODE_BUTTON_L1:
        case KeyEvent.KEYCODE_BUTTON_R1:
          // When neither condition holds, L1 and R1 break out and go to the input handler like any
          // other key.
          if( gameSession.isCompleted() ) {
            this.getRenderer().completionConfirmed = true;
            return true;
          } else if( getLevelPanel() != null ) {
            this.getRenderer().skipOverlay = true;
            return true;
          }
        break;
        default:
        break;
      }
      // Unlike onKeyUp, this path does not check isCompleted, so keys reach the input handler
      // after completion too.
      if( inputHandler.onKeyDown( keyCode, event ) ) {
        return true;
      }
    }
    return super.onKeyDown( keyCode, event );
  }
  
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if( getCurrentView() == null && gameSession != null && !gameSession.isCompleted() ) {
      return inputHandler.onKeyUp( keyCode, event );
    }
    return super.onKeyUp( keyCode, event );
  }
  
  @Override
  public boolean onTouchEvent( final MotionEvent event ) {
    // Every touch is consumed and does nothing.
    return true;
  }
  
}
