/*
 * Turns controller button events into input for the activity. While a view is shown, actions 1 to
 * 6 and 8 become directional, center and back key codes, posted through the activity's handler as
 * KeyDownRunnable or KeyUpRunnable so they reach the same onKeyDown and onKeyUp path as hardware
 * keys. While a game session runs with no view, the same actions instead set renderer flags, post
 * the shared PauseRunnable, or go straight to the input handler. Which of these happens depends on
 * whether the session is completed or a level panel is showing.
 */
package raft.jumpy.android.market_lite;

import android.view.KeyEvent;

final class ActivityButtonListener implements com.ixrilia.controller.event.ButtonListener {
  
  final JumpyActivity activity;
  /**
   * Built once and reused for every pause request, since it holds no per-event state.
   */
  private final Runnable pauseRunnable;
  
  ActivityButtonListener( final JumpyActivity activity ) {
    this.activity = activity;
    pauseRunnable = new PauseRunnable( this );
  }
  
  @Override
  public final void onButtonPressed( final com.ixrilia.controller.event.ButtonEvent event ) {
    // A non-null view takes every event, even while a session is running, so menus are never mixed
    // with gameplay input.
    if( activity.currentView != null ) {
      // view currently shown
      switch( event.getGameAction() ) {
        case 1:
          activity.handler.post( new KeyDownRunnable( this, KeyEvent.KEYCODE_DPAD_UP ) );
        break;
        case 2:
          activity.handler.post( new KeyDownRunnable( this, KeyEvent.KEYCODE_DPAD_DOWN ) );
        break;
        case 3:
          activity.handler.post( new KeyDownRunnable( this, KeyEvent.KEYCODE_DPAD_LEFT ) );
        break;
        case 4:
          activity.handler.post( new KeyDownRunnable( this, KeyEvent.KEYCODE_DPAD_RIGHT ) );
        break;
        case 5:
        // Actions 5 and 6 both become the center key, so either button confirms a menu item;
        // action 7 has no menu mapping and is dropped.
        case 6:
          activity.handler.post( new KeyDownRunnable( this, KeyEvent.KEYCODE_DPAD_CENTER ) );
        break;
        case 8:
          activity.handler.post( new KeyDownRunnable( this, KeyEvent.KEYCODE_BACK ) );
        break;
      }
    } else {
      // With no view and no session, presses are ignored.
      if( activity.gameSession != null ) {
        // Checked before the level panel, so a completed level only reacts to confirmation and
        // never to gameplay input.
        if( activity.gameSession.isCompleted() ) {
          switch( event.getGameAction() ) {
            case 8:
            case 7:
            case 6:
            case 5:
              activity.renderer.completionConfirmed = true;
            break;
          }
        } else if( activity.levelPanel != null ) {
          switch( event.getGameAction() ) {
            case 8:
            case 7:
            case 6:
            case 5:
              activity.renderer.skipOverlay = true;
            break;
          }
        } else {
          switch( event.getGameAction() ) {
            // Action 8 pauses and is not given to the input handler, while 5 to 7 are passed on
            // with their action number unchanged.
            case 8:
              activity.handler.post( pauseRunnable );
            break;
            case 7:
            case 6:
            case 5:
              activity.inputHandler.pressButton( event.getGameAction() );
            break;
          }
        }
      }
    }
  }
  
  @Override
  public final void onButtonReleased( final com.ixrilia.controller.event.ButtonEvent event ) {
    if( activity.currentView != null ) {
      // view currently shown
      switch( event.getGameAction() ) {
        case 1:
          activity.handler.post( new KeyUpRunnable( this, KeyEvent.KEYCODE_DPAD_UP ) );
        break;
        case 2:
          activity.handler.post( new KeyUpRunnable( this, KeyEvent.KEYCODE_DPAD_DOWN ) );
        break;
        case 3:
          activity.handler.post( new KeyUpRunnable( this, KeyEvent.KEYCODE_DPAD_LEFT ) );
        break;
        case 4:
          activity.handler.post( new KeyUpRunnable( this, KeyEvent.KEYCODE_DPAD_RIGHT ) );
        break;
        case 5:
        case 6:
          activity.handler.post( new KeyUpRunnable( this, KeyEvent.KEYCODE_DPAD_CENTER ) );
        break;
      }
    } else {
      // Releases are forwarded only for an unfinished session, so a button held across completion
      // gets no release call.
      if( activity.gameSession != null && !activity.gameSession.isCompleted() ) {
        switch( event.getGameAction() ) {
          case 5:
          case 6:
          case 7:
            activity.inputHandler.releaseButton( event.getGameAction() );
          break;
        }
      }
    }
  }
}
