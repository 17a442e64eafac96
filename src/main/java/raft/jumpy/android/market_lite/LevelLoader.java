/*
 * Builds a level on a background thread. It parses the board for the current locale, waits for the
 * previous session to be disposed, and then creates the game model, its view and the joystick HUD,
 * and primes the renderer, the title and the hint panel. If the level's sky theme differs, it
 * saves the new theme and queues a LevelBackgroundTask on the GL thread, which posts the start
 * later; otherwise it posts GameStartTask itself. Failures are posted as an ExceptionRethrowTask,
 * and onLevelLoadFinished runs on every path.
 */
package raft.jumpy.android.market_lite;

import android.util.Log;

import java.util.Locale;

import raft.jumpy.Level;
import raft.jumpy.Board;
import raft.jumpy.ObjectUtil;

final class LevelLoader extends Thread
{                             
	
	//Members
	//==================================================================================================================

	final int level;
	final JumpyActivity activity;
	
	//Constructors
	//==================================================================================================================

	LevelLoader(JumpyActivity activity, int level)
	{
		this.activity = activity;
		this.level = level;
	}
	
	//Methods
	//==================================================================================================================
	 	

	public final void run()
	{
		try
		{
			Board levelData = raft.jumpy.LevelLoader.loadLevel(this.level, Locale.getDefault());
			// Polls every 10 ms until gameSession is null, which the renderer sets when it
			// disposes of a session; with no session open it passes at once.
			while (activity.gameSession != null)
			{
				Thread.sleep(10);
			}
			com.peldanex.core.util.MemoryUtil.cleanup();
			final Level game = new Level(levelData);
			game.setListener(activity.gameListener);
			final raft.jumpy.objects.Level levelView = new raft.jumpy.objects.Level(game, activity.soundManager, this.level, activity.particlesOn, activity.glowOn, activity.effectsVolume > 0);
			final JoystickBallController hud = new JoystickBallController(activity.game, game, activity.renderer.frameBuffer, activity.renderer.gl, 
					activity.getResources().getDisplayMetrics().density, activity.getResources().getDisplayMetrics().widthPixels,
					activity.getResources().getDisplayMetrics().heightPixels);
			// needsCompile makes the first game frame compile the new scene. needsResourceReload
			// is cleared because the board and the panel are set up right here.
			activity.renderer.needsCompile = true;
			activity.renderer.needsResourceReload = false;
			activity.levelTitle = this.level + ". " + activity.game.findLevel(this.level).title;
			// With hints turned off no panel is made, so the renderer draws none.
			activity.levelPanel = activity.game.getPreferences().isShowHints() ? activity.createLevelPanel(levelData) : null;
            final String theme = Jumpy.getLevelTheme(this.level);
            // The comparison is null-safe, so a null theme matches a null current background.
            boolean changeBackground = !ObjectUtil.equalsNullSafe(theme, activity.background);
            if (changeBackground)
            {
            	activity.background = theme;            
            	activity.game.getPreferences().setBackground(activity.background);
                activity.game.getPreferences().saveOptions();
                activity.glView.queueEvent(new LevelBackgroundTask(this, game, levelView, hud));
            }
            Log.i("SkyMaze3D", "level loaded: " + this.level);
            com.peldanex.core.util.MemoryUtil.cleanup();
            // Only one start path is taken, because the GL task posts GameStartTask itself after
            // swapping the sky.
            if (!changeBackground)
            {
            	activity.handler.post(new GameStartTask(activity, game, levelView, hud));	
            }                                   
		}
		catch (Exception e)
		{
			Log.e("SkyMaze3D", "load level failed. level: " + this.level , e);
			e.printStackTrace();	
			activity.handler.post(new ExceptionRethrowTask(activity, e));
		} 
		finally
		{
			// Runs on success and on failure alike.
			activity.onLevelLoadFinished();
		}

	}
	
	
}
