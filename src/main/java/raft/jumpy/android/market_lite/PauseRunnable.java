/*
 * When the handler runs it, switches the owner's activity to the GAME_PAUSED GUI state.
 */
package raft.jumpy.android.market_lite;

final class PauseRunnable implements Runnable
{
  final ActivityButtonListener owner;
  
  PauseRunnable( final ActivityButtonListener owner )
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    owner.activity.setGuiState( GameState.GAME_PAUSED );
  }
}
