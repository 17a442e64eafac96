/*
 * Release counterpart of KeyDownRunnable: calls the activity's onKeyUp with a synthetic ACTION_UP
 * KeyEvent for the stored key code.
 */
package raft.jumpy.android.market_lite;

import android.view.KeyEvent;

final class KeyUpRunnable implements Runnable
{
  final ActivityButtonListener owner;
  final int keyCode;
  
  KeyUpRunnable( final ActivityButtonListener owner, final int keyCode )
  {
    this.owner = owner;
    this.keyCode = keyCode;
  }

  @Override
  public final void run()
  {
    owner.activity.onKeyUp( keyCode, new KeyEvent( KeyEvent.ACTION_UP, keyCode ) );
  }
}
