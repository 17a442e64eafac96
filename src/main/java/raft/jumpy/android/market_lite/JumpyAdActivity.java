/*
 * Adds a banner ad to the game activity when the application reports ads enabled. The ad view
 * starts hidden at the bottom center of the root container. It is hidden again on each load
 * callback and shown with an animation on each level callback after level 1, for a time based on
 * the board's expected time.
 */
package raft.jumpy.android.market_lite;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import raft.jumpy.android.market_lite.widget.JAdView;

public class JumpyAdActivity extends JumpyActivity {

  private JAdView adView;
  
  private Jumpy app;
  
  @Override
  public void onCreate( Bundle savedInstanceState ){
    Log.i( "SkyMaze3D", "JumpyAdActivity.onCreate" );
    super.onCreate( savedInstanceState );
    app = ( Jumpy )getApplication();
    if( app.isAdsEnabled() ) {
      adView = new JAdView( this, com.google.ads.AdSize.b, "YOUR_ADMOB_PUBLISHER_ID" );
      adView.setVisibility( View.GONE );
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
      params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
      // The cast requires root_container to be a FrameLayout; otherwise ClassCastException stops
      // onCreate.
      FrameLayout rootContainer = ( FrameLayout )findViewById( R.id.root_container );
      rootContainer.addView( adView, params );
      findViewById( R.id.root_container ).invalidate();
      com.google.ads.d adRequest = new com.google.ads.d();
      adRequest.a( "TEST_EMULATOR" );
      adRequest.a( "F7AD3EE95615FAB3DEA279452E2DFF4A" );
      adRequest.a( "1F5CDFA2B6DE1E53EAB9024FF743B995" );
      adView.a( adRequest );
    }
  }
  
  @Override
  protected void onDestroy(){
    Log.i( "SkyMaze3D", "JumpyAdActivity.onDestroy" );
    super.onDestroy();
    // adView stays null when ads were disabled at creation, which is the case these null checks
    // cover.
    if( adView != null ) {
      adView.a();
      adView = null;
    }
  }
  
  @Override
  final void onLoadCallback() {
    if( adView != null ) {
      adView.hideWithAnimation();
    }
  }
  
  @Override
  final void onLevelCallback( final int levelNumber ) {
    // isAdsEnabled is checked again because onPaymentCompleted clears lite, which can turn ads off
    // after the view was created.
    if( adView != null && app.isAdsEnabled() && levelNumber != 1 ) {
      // show the ad for at least 15 seconds
      long duration = Math.max( 15000L, 500 * gameSession.board.expectedTime );
      adView.showWithAnimation( duration );
    }
  }
}
