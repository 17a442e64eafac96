/*
 * Replays a controller button as a synthetic ACTION_DOWN KeyEvent on the activity's onKeyDown when
 * the handler runs it, so menu views get controller input through the normal key path.
 */
package raft.jumpy.android.market_lite;

import android.view.KeyEvent;

final class KeyDownRunnable implements Runnable
{
  final ActivityButtonListener owner;
  final int keyCode;
  
  KeyDownRunnable( final ActivityButtonListener owner, final int keyCode )
  {
    this.owner = owner;
    this.keyCode = keyCode;
  }

  @Override
  public final void run()
  {
    owner.activity.onKeyDown( keyCode, new KeyEvent( KeyEvent.ACTION_DOWN, keyCode ) );
  }
}
