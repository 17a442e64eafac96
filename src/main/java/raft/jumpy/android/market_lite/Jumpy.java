/*
 * Holds the game's application-wide state: build flags read from the jumpy.properties asset, the
 * lazily built GameOptions, and the shared level list with its lock, upgrade and star values.
 * onCreate must run first, since later methods read the parsed properties and
 * enforceFeatureUnlocks reads the prefs field that getPreferences fills. Progress flows through
 * onLevelCompleted and onPaymentCompleted, which change LevelInfo objects in the shared array and
 * persist the result through GameOptions. getLevels reruns updateLevelLocks on each call, so
 * callers get locks recomputed from the stored last unlocked level.
 */
package raft.jumpy.android.market_lite;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;

import com.peldanex.core.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;

import raft.jumpy.LevelInfo;
import raft.jumpy.LevelLoader;
import raft.jumpy.LevelResult;

public class Jumpy extends Application
{
  private GameOptions prefs = null;
  
  /**
   * findLevel, findNextLevel and updateLevelLocks read this field directly, so getLevels must have
   * run first or they throw NullPointerException.
   */
  private LevelInfo[] levels = null;
  
  /**
   * Optional minimum from the properties file; null when the key is absent.
   */
  private Integer lastUnlockedLevel = null;
  
  private final com.scoreloop.client.android.core.a.o submitObserver =
    new ScoreloopUserListener( this );
  
  private final com.scoreloop.client.android.core.a.o loadObserver =
    new UserContextListener( this );
  
  private boolean isOuya;

  private boolean defaultLite;
  
  private boolean forceLite;
  
  /**
   * Stored lite flag from preferences, set in onCreate and cleared by onPaymentCompleted; isLite
   * combines it with defaultLite and forceLite.
   */
  boolean lite;
  
  private boolean submitLaunch;
  
  private Set<StoreType> paymentMethods;
  
  private boolean displayScoreLoopLogo;
  
  private boolean resetOptions;
  
  private Properties properties;
  
  private Typeface font;
  
  private com.ixrilia.controller.Controller ixriliaController;
  
  @Override
  public void onCreate() {
    Log.i( "SkyMaze3D", "Jumpy.onCreate" );
    super.onCreate();
    com.ixrilia.app.ApplicationHolder.setApplication( this );
    Logger.init();
    try {
      properties = new Properties();
      // A missing asset throws IOException, which is rethrown and stops startup.
      InputStream in = getAssets().open( "jumpy.properties" );
      properties.load( in );
      in.close();
      defaultLite = Boolean.parseBoolean( properties.getProperty( "lite", "true" ) );
      forceLite = Boolean.parseBoolean( properties.getProperty( "forceLite", "false" ) );
      submitLaunch = Boolean.parseBoolean( properties.getProperty( "submitLaunch", "true" ) );
      paymentMethods = parsePaymentMethods( properties.getProperty( "paymentMethods", "" ) );
      displayScoreLoopLogo = Boolean.parseBoolean( properties.getProperty( "displayScoreLoopLogo", "true" ) );
      resetOptions = Boolean.parseBoolean( properties.getProperty( "resetOptions", "false" ) );
      isOuya = Boolean.parseBoolean( properties.getProperty( "isOuya", "false" ) );
      // Only IOException is caught, so a non-numeric lastUnlockedLevel throws
      // NumberFormatException out of onCreate.
      String lastUnlocked = properties.getProperty( "lastUnlockedLevel" );
      if( lastUnlocked != null ) {
        lastUnlockedLevel = Integer.parseInt( lastUnlocked );
      }
    } catch( IOException e ) {
      throw new RuntimeException( e );
    }
    GameOptions options = getPreferences();
    // The reset runs before the property-driven raise below, so a configured lastUnlockedLevel
    // survives it.
    if( resetOptions ) {
      Log.i( "SkyMaze3D", "clearing options" );
      options.clearOptions();
      
    }
    // The property only raises the stored value: stored 5 with property 3 stays 5, while stored 2
    // with property 4 becomes 4.
    if( lastUnlockedLevel != null && options.getLastUnlockedLevel() < lastUnlockedLevel.intValue() ) {
      Log.i( "SkyMaze3D", "updating lastUnlockedLevel to " + lastUnlockedLevel + " from properties" );
      options.setLastUnlockedLevel( lastUnlockedLevel.intValue() );
      options.saveOptions();
    }
    // Runs after the raise so jump and direction lock match the final last unlocked level.
    enforceFeatureUnlocks();
    // The __carried_scores key makes this a one-time step: an existing positive overall score is
    // marked dirty once, and later starts skip it.
    if( !options.isKeySet( "__carried_scores" ) && options.getOverallScore() > 0 )
    {
      Log.i( "SkyMaze3D", "carrying scores" );
      options.setKeyFlag( "__carried_scores" );
      options.setScoreDirty( true );
      options.setUsernameDirty( true );
      options.saveOptions();
    }
    options.setCorrectMultiTouch( false );
    options.saveOptions();
    // Read after every option change above; behavior depends on isLite, not on this field alone.
    lite = getPreferences().isLiteVersion();
    Log.i( "SkyMaze3D", "lite: " + lite + ", defaultLite: " + defaultLite + ", forceLite: " + forceLite );
    new com.scoreloop.client.android.core.b.e( this, "YOUR_SCORELOOP_GAME_SECRET" );
    new com.scoreloop.client.android.core.a.w( submitObserver ).j();
    if( options.isUsernameDirty() ) {
      options.saveUserName();
    }
    if( options.isScoreDirty() ) {
      options.saveHighscore();
    }
    if( options.isContextDirty() ) {
      options.saveContext();
    }
    new com.scoreloop.client.android.core.a.w( loadObserver ).k();
    // Ixrilia and Ouya setup are mutually exclusive; onTerminate releases whichever one was
    // created.
    if( !isOuya ) {
    	ixriliaController = new com.ixrilia.controller.Controller();
    }
    if( isOuya ) {
      Log.i( "SkyMaze3D", "initializing OuyaFacade" );
      tv.zalvetra.console.api.OuyaFacade ouyaFacade = tv.zalvetra.console.api.OuyaFacade.getInstance();
      ouyaFacade.a( this, "YOUR_OUYA_DEVELOPER_ID" );
    }
    // On by default; skipped only when submitLaunch is false in the properties.
    if( submitLaunch ) {
      new LaunchRecorder( this ).start();
    }
  }
  
  @Override
  public void onTerminate() {
    Log.i( "SkyMaze3D", "Jumpy.onTerminate" );
    super.onTerminate();
    // Null on the console build or after an earlier terminate, so the disconnect is skipped then;
    // a failed disconnect still clears the reference.
    if( ixriliaController != null ) {
      try {
        ixriliaController.disconnect();
      } catch( IOException e ) {
        // ignore
      }
      ixriliaController = null;
    }
    if( isOuya ) {
      Log.i( "SkyMaze3D", "shutting down OuyaFacade" );
      tv.zalvetra.console.api.OuyaFacade ouyaFacade = tv.zalvetra.console.api.OuyaFacade.getInstance();
      ouyaFacade.b();
    }
  }
  
  /**
   * Synchronized so that concurrent first calls build a single GameOptions over the default
   * SharedPreferences.
   */
  synchronized public final GameOptions getPreferences() {
    if( prefs == null ) {
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( this );
      prefs = new GameOptions( sp );
    }
    return prefs;
  }
  
  synchronized public final LevelInfo[] getLevels() {
    try {
      if( levels == null ) {
        levels = LevelLoader.loadLevelList( Locale.getDefault() );
      }
      // skip level 0
      if( levels[ 0 ].levelNumber == 0 ) {
        LevelInfo[] target = new LevelInfo[ levels.length - 1 ];
        System.arraycopy( levels, 1, target, 0, levels.length - 1 );
        levels = target;
      }
    } catch( IOException e ) {
      throw new RuntimeException( e );
    }
    // Locks are recomputed on every call, even when the list came from the cache.
    updateLevelLocks();
    return levels;
  }
  
  /**
   * Clears both this cache and the loader's list, then reloads so locks are applied to the new
   * objects.
   */
  synchronized final void reloadLevels() {
    levels = null;
    LevelLoader.clearLevelList();
    getLevels();
  }
  
  public final Set<StoreType> getPaymentMethods() {
    return paymentMethods;
  }
  
  public final String getGameName() {
    return properties.getProperty( "gameName", "SkyMaze3D:default" );
  }

  /**
   * A level beyond lastUnlocked is locked. Lite builds mark levels above 12 as needing the
   * upgrade.
   */
  final void updateLevelLocks() {
    int lastUnlocked = getPreferences().getLastUnlockedLevel();
    boolean liteVersion = isLite();
    int lastLevelScore = 0;
    int index = 0;
    for( LevelInfo level : levels ) {
      level.locked = level.levelNumber > lastUnlocked;
      level.needsUpgrade = liteVersion && level.levelNumber > 12;
      // Stars come from options only for levels at or below lastUnlocked at that point; other
      // levels keep whatever stars value they already hold.
      if( level.levelNumber <= lastUnlocked ) {
        level.stars = getPreferences().getLevelScore( level.levelNumber );
      }
      // A locked level that needs no upgrade opens when the level before it has stars, and the new
      // last unlocked level is saved at once. E.g. with last unlocked 3 and level 3 holding 2
      // stars, level 4 opens and 4 is stored.
      if( !level.needsUpgrade && level.locked && lastLevelScore > 0 ) {
        Log.i( "SkyMaze3D", "last level score > 0, level locked and do not need upgrade, unlocking level " + level.levelNumber );
        level.locked = false;
        lastUnlocked = level.levelNumber;
        getPreferences().setLastUnlockedLevel( lastUnlocked );
        getPreferences().saveOptions();        
      }
      // The index is the array position, not the level number: after level 0 is skipped, level 1
      // gets index 0.
      level.index = index++;
      lastLevelScore = level.stars;
    }
  }
  
  public final boolean isLite() {
    // forceLite true always means lite; otherwise both the stored flag and defaultLite must be
    // true, so defaultLite false gives the full game even when the stored flag says lite.
    return forceLite || ( lite && defaultLite );
  }
  
  public final boolean isAdsEnabled() {
    // Ads need lite mode and are always off on the console build.
    return isLite() && !isOuya;
  }
  
  public final boolean shouldDisplayScoreLoopLogo() {
    return displayScoreLoopLogo;
  }
  
  public final boolean isOuya() {
    return isOuya;
  }
  
  /** The console's TV keeps its pictures inside a safe margin. */
  final boolean isTvLayout() {
    return isOuya;
  }
  
  /** The score server says the game was upgraded, on this or another device. */
  final void onGameUpgraded() {
    // Takes the same path as a completed payment, so the upgrade is stored and levels are reopened
    // in the same way.
    onPaymentCompleted();
  }
  
  /**
   * Loaded from the asset on first use and then kept; synchronized so only one Typeface is made.
   */
  public final synchronized Typeface getFont() {
    if( font == null ) {
      font = Typeface.createFromAsset( getAssets(), "fonts/hobo_bt.ttf" );
    }
    return font;
  }
  
  final com.ixrilia.controller.Controller getIxriliaController() {
    return ixriliaController;
  }
  
  // enables jump and direction lock when the last unlocked level implies them
  final void enforceFeatureUnlocks() {
    // The thresholds use the last unlocked level; reaching level 4 implies level 3 was completed,
    // which matches the completed-level checks in onLevelCompleted.
    if( !prefs.isJumpEnabled() && prefs.getLastUnlockedLevel() > 3 ) {
      Log.i( "SkyMaze3D", "jump not enabled but last unlocked level > 3, enabling jump" );
      prefs.enableJump();
      prefs.saveOptions();
    }
    if( !prefs.isDirectionLockEnabled() && prefs.getLastUnlockedLevel() > 6 ) {
      Log.i( "SkyMaze3D", "dir lock not enabled but last unlocked level > 6, enabling dir lock" );
      prefs.enableDirectionLock();
      prefs.saveOptions();
    }
  }

  final void onLevelCompleted( int levelNumber, LevelResult result ) {
    GameOptions options = getPreferences();
    // Null when levelNumber is the last level; then only features and scores are updated.
    LevelInfo nextLevel = findNextLevel( levelNumber );
    boolean saveNeeded = false;
    Log.v( "SkyMaze3D", "level " + levelNumber + " completed, next level: " + nextLevel );
    if( nextLevel != null ) {
      // In lite mode levels above 12 are never opened here: completing 11 opens 12, but completing
      // 12 leaves 13 locked and does not move the last played level.
      boolean unlockedLite = !isLite() || nextLevel.levelNumber <= 12;
      Log.v( "SkyMaze3D", "level " + levelNumber + " completed, next unlocked: " + unlockedLite );
      if( unlockedLite ) {
        if( nextLevel.locked ) {
          nextLevel.locked = false;
          options.setLastUnlockedLevel( nextLevel.levelNumber );
        }
        options.setLastPlayedLevel( nextLevel.levelNumber );
        saveNeeded = true;
      }
    }
    if( levelNumber >= 6 && !options.isDirectionLockEnabled() ) {
      options.enableDirectionLock();
      saveNeeded = true;
    }
    if( levelNumber >= 3 && !options.isJumpEnabled() ) {
      options.enableJump();
      saveNeeded = true;
    }
    // Only an improved score is stored, and the overall score changes by the difference: old 1,
    // new 3 and overall 10 give 12.
    int oldScore = options.getLevelScore( levelNumber );
    if( result.getScore() > oldScore ) {
      options.setLevelScore( levelNumber, result.getScore() );
      options.setOverallScore( options.getOverallScore() - oldScore + result.getScore() );
      // levelNumber must be in the loaded list, otherwise NoSuchElementException.
      LevelInfo levelInfo = findLevel( levelNumber );
      levelInfo.stars = result.getScore();
      saveNeeded = true;
    }
    // All changes are written with one saveOptions call.
    if( saveNeeded ) {
      options.saveOptions();
    }
  }
  
  final LevelInfo findLevel( final int levelNumber ) {
    for( LevelInfo level : levels ) {
      if( level.levelNumber == levelNumber ) {
        return level;
      }
    }
    // Searches by levelNumber, not by array position.
    throw new NoSuchElementException( "level: " + levelNumber );
  }
  
  final LevelInfo findNextLevel( final int levelNumber ) {
    LevelInfo result;
    try {
      // The next level is levelNumber + 1, so a gap in the numbering gives null.
      result = findLevel( levelNumber + 1 );
    } catch( NoSuchElementException e ) {
      result = null;
    }
    return result;
  }
  
  final LevelInfo getLastLevel() {
    return getLevels()[ levels.length - 1 ];
  }
  
  final static String getLevelTheme( int levelNumber ) {
    String result;
    // Ten levels per theme: 1–10 rock, 11–20 jungle, 21–30 lunar, 31–40 mountain, 41–50
    // shallow_waters, and 51 up rock again; e.g. 25 gives lunar.
    if( levelNumber < 11 ) {
      result = "rock";
    } else if( levelNumber < 21 ) {
      result = "jungle";
    } else if( levelNumber < 31 ) {
      result = "lunar";
    } else if( levelNumber < 41 ) {
      result = "mountain";
    } else if( levelNumber < 51 ) {
      result = "shallow_waters";
    } else {
      result = "rock";
    }
    return result;
  }
  
  final void onPaymentCompleted() {
    getPreferences().disableLiteVersion();
    getPreferences().markGameUpgraded();
    // lite is cleared before getLevels, so the updateLevelLocks run inside it no longer limits
    // levels, unless forceLite is set.
    lite = false;
    // Starts at 1 and follows the levels opened in this pass; it is stored only when higher than
    // the saved value.
    int lastUnlocked = 1;
    int lastLevelScore = 0;
    for( LevelInfo level : getLevels() ) {
      level.needsUpgrade = false;
      // Same chain rule as updateLevelLocks: a locked level opens when the level before it has
      // stars.
      if( level.locked && lastLevelScore > 0 ) {
        level.locked = false;
        lastUnlocked = level.levelNumber;
        Log.i( "SkyMaze3D", "onPaymentCompleted: level locked and last level score > 0, unlocking level " + level.levelNumber );
      }
      lastLevelScore = level.stars;
    }
    if( lastUnlocked > getPreferences().getLastUnlockedLevel() ) {
      getPreferences().setLastUnlockedLevel( lastUnlocked );
      Log.v( "SkyMaze3D", "onPaymentCompleted: updating lastUnlocked to " + lastUnlocked );
    }
    getPreferences().saveOptions();
    getPreferences().saveContext();
  }
  
  private static Set parsePaymentMethods( final String str ) {
    Set result = new LinkedHashSet();
    // Splits on a comma followed by one whitespace character. An empty property yields one empty
    // part, which is skipped, so the result is an empty set.
    String[] parts = str.split( ",\\s" );    
    for( String part : parts ) {
      String methodString = part.trim();
      if( methodString.length() != 0 ) {
        // Each name must match a StoreType constant exactly, or valueOf throws
        // IllegalArgumentException.
        StoreType method = StoreType.valueOf( methodString.trim() );
        // LinkedHashSet keeps the configured order; a repeated name is dropped with a warning.
        if( !result.add( method ) ) {
          Log.w( "SkyMaze3D", "duplicate payment method: " + methodString );
        }
      }
    }
    return result;
  }
  
}
