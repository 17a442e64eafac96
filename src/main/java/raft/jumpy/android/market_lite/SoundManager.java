/*
 * The constructor fills a table from effect number to SoundPool id, and playSound later looks
 * numbers up in it at the current volume, so construction must finish before any play.
 * createElement covers the texture side of WidgetFactory by building a Texture from a resource and
 * storing it under its name in the shared TextureManager.
 */
package raft.jumpy.android.market_lite;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.peldanex.core.TextureManager;
import com.peldanex.core.Texture;

import raft.jumpy.ResourceLoader;
import raft.jumpy.WidgetFactory;

/**
 * Plays short effects from a SoundPool with up to 5 streams, and builds textures registered by
 * name.
 */
public final class SoundManager extends WidgetFactory {

  /**
   * Indexed by the effect number passed to playSound; slots never loaded stay 0.
   */
  private final int[] soundIds = new int[ 15 ];
  private final SoundPool soundPool;
  /**
   * Used for both left and right on each play; only setVolume changes it.
   */
  private float volume = 0.5f;
  
  public SoundManager( final Context context ) {
    super( new JumpyListenerStub() );
    // At most five effects play at once, on the music audio stream.
    soundPool =  new SoundPool( 5, AudioManager.STREAM_MUSIC, 0 );
    setSoundId( 0, soundPool.load( context, R.raw.sound_level_completed, 1 ) );
    setSoundId( 1, soundPool.load( context, R.raw.sound_level_failed, 1 ) );
    setSoundId( 2, soundPool.load( context, R.raw.sound_diamond_consumed, 1 ) );
    setSoundId( 3, soundPool.load( context, R.raw.sound_key_consumed, 1 ) );
    setSoundId( 5, soundPool.load( context, R.raw.sound_jump, 1 ) );
    setSoundId( 6, soundPool.load( context, R.raw.sound_jump_small, 1 ) );
    setSoundId( 7, soundPool.load( context, R.raw.sound_teleport, 1 ) );
    setSoundId( 4, soundPool.load( context, R.raw.sound_exit_enabled, 1 ) );
    setSoundId( 9, soundPool.load( context, R.raw.sound_teleport_enabled, 1 ) );
    setSoundId( 8, soundPool.load( context, R.raw.sound_glass_crash, 1 ) );
    setSoundId( 7, soundPool.load( context, R.raw.sound_teleport, 1 ) );
    setSoundId( 10, soundPool.load( context, R.raw.sound_lava_death, 1 ) );
    setSoundId( 11, soundPool.load( context, R.raw.sound_fall_down_death, 1 ) );
    setSoundId( 12, soundPool.load( context, R.raw.sound_menu_item, 1 ) );
  }
  
  private void setSoundId( final int key, final int id ) {
    // A returned id of 0 is treated as a failed load; it is logged and still stored, so that slot
    // holds 0.
    if( id == 0 ) {
      Log.w( "SkyMaze3D", "couldnt load sound " + key );
    }
    soundIds[ key ] = id;
  }

  @Override
  public final Texture createElement(String name, String resource, boolean alpha, boolean mipmaps) {
    Texture result = new Texture( ResourceLoader.openResource( resource ), alpha );
    result.prepare();
    // Opaque textures are marked one-shot before loading; mipmaps are set only after load.
    if( !alpha ) {
      result.setOneShot();
    }
    result.load();
    result.setMipmaps( mipmaps );
    // A name that already exists gets the new texture in its place rather than a second entry.
    if( TextureManager.getInstance().contains( name ) ) {
      TextureManager.getInstance().replace( name, result );
    } else {
      TextureManager.getInstance().add( name, result );
    }
    return result;
  }

  @Override
  public final void playSound( final int soundId ) {
    // Priority 1, no loop, normal rate; a number outside 0 to 14 throws
    // ArrayIndexOutOfBoundsException.
    soundPool.play( soundIds[ soundId ], volume, volume, 1, 0, 1 );
  }
  
  public final void setVolume( final float volume ) {
    this.volume = volume;
  }
  
}
