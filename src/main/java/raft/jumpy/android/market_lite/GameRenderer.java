/*
 * Draws every frame on the GL thread. In a menu state it draws the menu background; in the NONE
 * state it draws the running level with its skybox, HUD, clock, FPS readout and hint panel. Other
 * threads steer it through volatile flags that onDrawFrame reads and clears. onSurfaceChanged must
 * come first: it builds the frame buffer for the new size, places the HUD, blocks until the
 * activity's resources are ready and arms a prewarm that takes the next two frames. Game logic
 * advances in fixed 16 ms steps drawn from the activity's frame timer.
 */
package raft.jumpy.android.market_lite;

import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import raft.jumpy.Board;
import raft.jumpy.android.market_lite.graphics.PadRect;

final class GameRenderer implements GLSurfaceView.Renderer
{
	
	//Members
	//==================================================================================================================
	
	final JumpyActivity activity;
	/**
	 * Screen positions of the lives sprite and the clock, set by layoutHud from the width and the
	 * input handler's scale.
	 */
	private int livesX;
	private int livesY;
	private int clockX;
	private int clockY;
	/**
	 * Where the FPS number is drawn: near the bottom-left corner, with a wider inset on TV
	 * layouts.
	 */
	private int messageX;
	private int messageY;
	GL10 gl;
	int width;
	int height;
	/**
	 * Set to 2 after a surface change and to 1 after the first black frame, and 0 once textures
	 * are prewarmed; while it is above 0, onDrawFrame draws nothing else.
	 */
	private int prewarmStage;
	/**
	 * Set by LevelLoader; the next game frame compiles every scene object once and then clears the
	 * flag.
	 */
	volatile boolean needsCompile;
	/**
	 * If this is set while the intro camera tween runs, the tween is cancelled on the next game
	 * frame.
	 */
	volatile boolean needsReset;
	/**
	 * When set, the next game frame drops the level hint panel instead of drawing it.
	 */
	volatile boolean skipOverlay;
	/**
	 * When set, onSurfaceChanged reloads the current level's board and rebuilds the hint panel.
	 */
	volatile boolean needsResourceReload;
	volatile boolean paused;
	/**
	 * Makes the next frame call onRendererReady again; the prewarm step also clears it.
	 */
	volatile boolean needsRefresh;
	com.peldanex.core.FrameBuffer frameBuffer;           
	/**
	 * frameCount counts the game frames since fpsTimestamp; fps is recomputed from it about once a
	 * second.
	 */
	private int frameCount;
	private int fps;
	/**
	 * Stays true until layoutHud runs once, so the first game frame lays out the HUD if
	 * onSurfaceChanged could not.
	 */
	private boolean layoutDirty;
	private long fpsTimestamp;                     
	/**
	 * Set by clearState; the GL thread disposes of the session at the end of its next frame.
	 */
	volatile boolean disposeRequested;
	/**
	 * Gates the FPS readout.
	 */
	volatile boolean showMessage;
	/**
	 * Set when the player confirms a completed level with a controller before its screen shows;
	 * the screen is posted as soon as the level completes, so nothing waits for it.
	 */
	boolean completionConfirmed;
	
	private char[] digitBuffer;                      	
	/**
	 * Reused for text measurements and sprite sizes, so drawing a frame creates no new objects for
	 * them.
	 */
	private PadRect textBounds;
	private Point point;
	
	//Constructors
	//==================================================================================================================

	GameRenderer(final JumpyActivity activity)
	{
		this.activity = activity;
		this.needsCompile = false;
		this.needsReset = false;
		this.skipOverlay = false;
		this.needsResourceReload = false;
		this.paused = false;
		this.needsRefresh = false;
		this.frameBuffer = null;
		this.frameCount = 0;
		this.fps = 0;
		this.layoutDirty = true;
		this.fpsTimestamp = System.currentTimeMillis();
		this.disposeRequested = false;
		this.showMessage = true;
		this.digitBuffer = new char[4];
		this.textBounds = new PadRect();
		this.point = new Point();
		
		// global renderer settings
		com.peldanex.core.Config.maxCacheSize = 10000;
		com.peldanex.core.Config.farClipDistance = 1500.0F;
		com.peldanex.core.Config.lodFadeRate = 0.001F;
		com.peldanex.core.Config.lodBias = 0.0F;
		com.peldanex.core.Config.useInstancing = false;
		com.peldanex.core.Config.useMipmaps = false;
		com.peldanex.core.Config.skipEmpty = true;
		com.peldanex.core.Config.showBounds = true;
    }
	
	//Methods
	//==================================================================================================================

    public final void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Only the GL handle is kept here; the frame buffer and the layout wait for
        // onSurfaceChanged, which supplies the size.
        Log.i("SkyMaze3D", "onSurfaceCreated");
        this.gl = gl;                
    }
    
    /**
     * Runs on the GL thread after the surface is created and on each resize, and rebuilds all
     * state that depends on the size.
     */
    public final void onSurfaceChanged(GL10 gl, int width, int height)
    {
        Log.i("SkyMaze3D", "onSurfaceChanged, " + width + "x" + height); 
        
        if (frameBuffer != null)
        {
        	// The frame buffer is bound to the old surface, so it is released before a new one is made
        	// for the new size.
        	frameBuffer.detach();
        	frameBuffer = null;
        	com.peldanex.core.util.MemoryUtil.cleanup();
        }
        frameBuffer = new com.peldanex.core.FrameBuffer(gl, width, height);
                
        this.width = width;
        this.height = height;
        
        // On TV layouts the FPS text sits inside a margin: a 1920x1080 surface gives messageX 96
        // and messageY 1080*95/100-5 = 1021.
        if (activity.game.isTvLayout())
        {
	    	this.messageX = this.width / 20;
	        this.messageY = this.height * 95 / 100 - 5;
        }
        else
        {
	        this.messageX = 5;
	        this.messageY = this.height - 5;
        }

        // When no input handler is set yet, the HUD layout is left to the first game frame through
        // layoutDirty.
        if (this.activity.inputHandler != null)
        {
            this.activity.inputHandler.updateLayout(frameBuffer, gl, activity.game.getPreferences());
            layoutHud();
        }
                                                            		              
        // Sleeps on the GL thread in 500 ms steps until the activity reports its resources ready.
        // An interrupt is swallowed and the loop keeps waiting, so rendering cannot start any
        // earlier.
        while (!this.activity.resourcesReady)
        {
        	Log.i("SkyMaze3D", "waiting for load resources completed");
        	try
        	{
        		Thread.sleep(500);
        	}
        	catch (InterruptedException e)
        	{
        	}
        } 
                           
        // Reloads the board by level index for the current locale. A failed load is only logged,
        // and the previous hint panel stays.
        if (this.needsResourceReload)
        {
            this.needsResourceReload = false;
            try
            {
            	Board levelData = raft.jumpy.LevelLoader.loadLevel(this.activity.levelIndex, Locale.getDefault());
				this.activity.levelPanel = activity.createLevelPanel(levelData);
			}
			catch (IOException e)
			{
				Log.w("SkyMaze3D", e);				
			}	
        }
      
        // Arms the two-frame prewarm that onDrawFrame carries out next.
        this.prewarmStage = 2;
       
    }                         
                  
    /**
     * Called for each frame on the GL thread. It returns at once if there is no frame buffer and
     * spends the first two frames after a surface change on the prewarm. After that it draws
     * either a menu frame or a game frame, and at the end it disposes of the session if that was
     * requested.
     */
    public final void onDrawFrame(GL10 gl)
    {   
        if (this.frameBuffer == null)
        {
            return;
        } 
        
        // The first frame only shows black. The second prewarms textures under resourceLock and
        // tells the activity the renderer is ready, without drawing any scene.
        if (this.prewarmStage > 0)
        {         
            if (this.prewarmStage > 1)
            {
                Log.i("SkyMaze3D", "will prewarm in next cycle");
                frameBuffer.clear(com.peldanex.core.Color.BLACK);
                frameBuffer.display();
                this.prewarmStage = 1;
                return;
            }
            else
            {
                // Held during the prewarm so it cannot overlap other code that takes the
                // activity's resourceLock.
                synchronized (activity.resourceLock)
                {                                                                         
                    long start = System.currentTimeMillis();
                    Log.i("SkyMaze3D", "prewarming textures");
                    com.peldanex.core.TextureManager.getInstance().preWarm(frameBuffer);
                    Log.i("SkyMaze3D", "prewarming completed in " + (System.currentTimeMillis() - start) + " millis");  
                    this.prewarmStage = 0;
                    this.needsRefresh = false;
                    activity.onRendererReady();
					return;
                }
            }
        }                                                                                                                            
                   
        // A refresh request makes the activity's ready callback run again without a new prewarm.
        if (this.needsRefresh)
        {
            this.needsRefresh = false;
            activity.onRendererReady();
        }
                                                                                                                      
        // frameTimer adds up the wall time since resumeTime. Once more than a second has built up,
        // resetFrameTimer runs instead of working that backlog off in 16 ms steps.
        long current = System.currentTimeMillis();
        activity.frameTimer += current - activity.resumeTime;
        activity.resumeTime = current;
        
        if (activity.frameTimer > 1000)
        {
            activity.resetFrameTimer();
        }
        boolean inMenu = false;
        try
        {                                                                                   
            // Any state other than NONE is a menu or dialog frame; NONE means a level is being
            // played.
            if (this.activity.currentState != GameState.NONE)
            {
            	this.frameBuffer.clear(com.peldanex.core.Color.BLACK);                
                                                
                // When a session is open, its level is drawn behind the menu screen.
                if (this.activity.gameSession != null)
                {
                    drawOverlay();
                }
                // The listed menu screens set inMenu. OPTIONS counts as a menu only when no game
                // is open, so options shown over a running game get no spinning ball; other states
                // such as GAME_PAUSED leave inMenu false.
                switch (this.activity.currentState)
                {
                	case HIGH_SCORES:
                	case ABOUT:
                	case MAIN_MENU:    
                	case SELECT_LEVEL:
                	case UPGRADE_OUYA:
                	{
                		inMenu = true;
                		break;
                	}
                	case OPTIONS: 
                	{
                		if (this.activity.gameSession == null)
                		{
                			inMenu = true;
                		}
                	}	
                }
                
                if (inMenu && this.activity.ballScene != null)
                {
                	this.activity.ballScene.spin(this.activity.frameTimer);
                	this.activity.ballScene.render(this.frameBuffer);
                }
                              
                // Reset on every menu frame, after the spin has used the accumulated time.
                this.activity.resetFrameTimer();
                
                this.frameBuffer.display();
                
                // This sleep runs on the GL thread, so it also holds back queued GL events such as
                // LevelBackgroundTask by up to 200 ms.
                if (!inMenu)
                {
                	// screens without an animated menu background are redrawn at a lower rate
                	Thread.sleep(200L); 
                }
            }
            else
            {
            	// Assertions are normally disabled on Android, so the null check below is what
            	// handles a missing session.
            	assert this.activity.gameSession != null : "game is null";
            	
                this.frameBuffer.clear(com.peldanex.core.Color.BLACK);                
                                                
                if (this.activity.gameSession != null)
                {                                                                              	                                                                                    
                    // Compiles once after a level load, on the GL thread where the context is
                    // current.
                    if (this.needsCompile)
                    {
                        Log.i("SkyMaze3D", "compiling all objects");
                        this.activity.gameSession.scene.compileAll();
                        this.needsCompile = false;
                    }                                        
                    
                    // Runs whole game steps while at least 16 ms are owed. The loop ends only when
                    // consumeFrame or the updates push frameTimer below 16, so any remainder under
                    // 16 waits for a later frame.
                    while (activity.frameTimer >= 16)
                    {
                        this.activity.consumeFrame();       
                        
                        this.activity.gameSession.update();

                        activity.levelData.update();
                    }                                                                                                      
                                                            
                    drawOverlay();
                    
                    // While the intro tween runs, the skip label and the level title are centred
                    // at the top in place of the HUD, with padding height/20+5 on TV and 10
                    // otherwise; a 300-wide title on an 800-wide screen starts at x 250.
                    if (this.activity.gameSession.camera.isTweening())
                    {               
                    	final int paddingTop = activity.game.isTvLayout() ? this.height / 20 + 5 : 10;               	
                        JumpyActivity.smallText.draw(frameBuffer, this.activity.skipIntroLabel,
                                (this.width - this.activity.skipIntroText.width) / 2, this.activity.skipIntroText.height + paddingTop, JumpyActivity.grayColor);           
                        JumpyActivity.largeText.measure(this.activity.levelTitle, this.textBounds);
                        JumpyActivity.largeText.draw(frameBuffer, this.activity.levelTitle,
                                (this.width - this.textBounds.width) / 2, this.textBounds.height + this.activity.skipIntroText.height
                                	+ paddingTop + 10, JumpyActivity.yellowColor);
                           
                        // A skip request takes effect only while the tween runs; otherwise the
                        // flag stays set.
                        if (this.needsReset)
                        {
                            this.activity.gameSession.camera.cancelTween();
                            this.needsReset = false;
                        }                      
                    }
                    else
                    {           
                    	activity.inputHandler.draw(frameBuffer);
                    	
                    	// Lays out the HUD if onSurfaceChanged had no input handler to do it.
                    	if (layoutDirty)
                        {
                        	layoutHud();
                        }

                        int livesImage;
                        
                        // Only 1, 2 or 3 lives have a sprite; any other count, including 0, draws
                        // none.
                        switch (this.activity.gameSession.getLives())
                        {
                            case 1: {livesImage = JumpyActivity.livesTexture1; break;}
                            case 2: {livesImage = JumpyActivity.livesTexture2; break;}
                            case 3: {livesImage = JumpyActivity.livesTexture3; break;}
                            default:
                            {
                            	livesImage = -1;
                            }
                        }
                        
                        if (livesImage != -1)
                        {
                            // Small screens scale the sprite by downScaleRatio and truncate: a
                            // 110x40 sprite at ratio 0.5 is drawn 55x20.
                            if (this.activity.inputHandler.smallScreen)
                            {
                            	JumpyActivity.spriteAtlas.getSize(livesImage, this.point);
                            	JumpyActivity.spriteAtlas.draw(frameBuffer, livesImage, livesX,
                                        livesY, (int)(this.point.x * this.activity.inputHandler.downScaleRatio), (int)(this.point.y * this.activity.inputHandler.downScaleRatio), 1000,
                                        com.peldanex.core.Color.WHITE);
                                
                            }
                            else
                            {
                            	JumpyActivity.spriteAtlas.draw(frameBuffer, livesImage, livesX,
                                        livesY);
                                
                            }
                        }
                        drawClock();                                                
                    }                                   
                    
                    // The FPS figure comes from prebuilt strings, and any value above 150 is shown
                    // as 150, so the index never exceeds 150.
                    if (this.showMessage && this.fps > 0)
                    {                                                                        	                                            
                        String string;
                        if (this.fps < 151)
                        {
                        	string = JumpyActivity.numberStrings[this.fps];                                                           	
                        }
                        else
                        {
                        	string = JumpyActivity.numberStrings[150];
                        }                                                                                            
                        JumpyActivity.smallText.draw(frameBuffer, string, this.messageX, this.messageY, JumpyActivity.lightGrayColor);
                    }   
                    
                    // The hint panel waits until the intro tween has ended. A skip request removes
                    // it for good rather than hiding it for one frame.
                    if (this.activity.levelPanel != null && !this.activity.gameSession.camera.isTweening()) 
                    {
                    	try
                    	{
                    		if (this.skipOverlay)
                    		{
                    			this.activity.levelPanel = null;
                    		}
                    		else
                    		{
                    			this.activity.levelPanel.draw(frameBuffer);  
                    		}
                    	}
                    	catch (NullPointerException e)
                    	{
                    		System.out.println("buffer: " + frameBuffer);
                    		throw e;
                    	}                                              
                    }
                    this.frameBuffer.display();
                    
               	 	// About once a second, fps becomes the mean of its old value and this second's
               	 	// frame count: an fps of 60 and 50 new frames give (50+60)>>1 = 55.
               	 	if ((System.currentTimeMillis() - this.fpsTimestamp) >= 1000)
                    {                 	 		
        	 			this.fps = (this.frameCount + this.fps) >> 1;                 	 		
        	 			this.frameCount = 0;
        	 			this.fpsTimestamp = System.currentTimeMillis();                 	 		
                    }
                    this.frameCount++;
                    // Gives other threads a chance to run between game frames.
                    Thread.yield();                                                              
                }
                else 
                {
                	Log.w( "SkyMaze3D", "game is null");
                	this.frameBuffer.display();
                	Thread.sleep(100L);
                }
            }                                
                             
            // The session is disposed after the frame has been shown, on the GL thread, so the
            // scene is never freed in the middle of a draw. LevelLoader waits for gameSession to
            // become null before it builds the next level.
            if (this.disposeRequested)
            {
                Log.i("SkyMaze3D", "disposing game");
                this.disposeRequested = false;
                this.activity.levelData = null;
                if (this.activity.gameSession != null)
                {
                	this.activity.gameSession.scene.removeAll();
					this.activity.gameSession.scene.dispose();
                }                
                this.activity.gameSession = null;
            }
        }
        catch (RuntimeException e)
        {                                
            throw e;
        }
        catch (Exception e)
        {
            // Checked exceptions, such as the InterruptedException from the sleeps, are wrapped so
            // that onDrawFrame can throw them.
            throw new RuntimeException(e);
        }      
    }
    
    /** Asks the GL thread to dispose of the current session, if there is one, after its next frame. */
    final void clearState()
    {
    	// With no session the flag is set to false, which also cancels an earlier request that has
    	// not been handled.
    	this.disposeRequested = this.activity.gameSession != null;
    }

    /** Forgets the surface of an activity that is being replaced; its frame buffer was detached. */
    final void restore()
    {
    	// onDrawFrame then returns without drawing until onSurfaceChanged creates a new buffer.
    	this.frameBuffer = null;
    }

    /**
     * On the GL thread: swaps the skybox textures for the activity's current theme and uploads
     * them, so the next frame draws the new sky.
     */
    final void runPendingTask() throws Exception
    {
    	// The faces are unloaded only when the back face is loaded, and that single face stands
    	// for all six.
    	com.peldanex.core.TextureManager textureManager = com.peldanex.core.TextureManager.getInstance();
    	if (textureManager.contains("SB_BACK.JPG"))
    	{
    		System.out.println("unloading skybox");
    		for (String face : new String[] { "SB_BACK.JPG", "SB_FRONT.JPG", "SB_LEFT.JPG", "SB_RIGHT.JPG", "SB_BOTTO.JPG", "SB_TOP.JPG" })
    		{
    			textureManager.unloadTexture(this.frameBuffer, textureManager.getTexture(face));
    		}
    	}
    	// Memory cleanup runs between unloading and loading, and again after loading, before
    	// preWarm uploads the new faces.
    	com.peldanex.core.util.MemoryUtil.cleanup();
    	raft.jumpy.SkyboxLoader.loadSkybox(this.activity.soundManager, this.activity.background);
    	com.peldanex.core.util.MemoryUtil.cleanup();
    	// This needs a live frameBuffer, so it must run on the GL thread after onSurfaceChanged.
    	textureManager.preWarm(this.frameBuffer);
    }

    /**
     * Draws the level's 3D backdrop: the skybox with the camera's view matrix, then a cleared
     * depth buffer so the sky never hides anything, then the scene.
     */
    private void drawOverlay()
    {
    	this.activity.skybox.prepare(this.frameBuffer, this.activity.gameSession.scene.getCamera().getViewMatrix());
        this.activity.skybox.render(this.frameBuffer);
        
        this.frameBuffer.clearZBuffer();
        
        this.activity.gameSession.scene.renderScene(this.frameBuffer);
        this.activity.gameSession.scene.draw(this.frameBuffer);
        
    }
    
    /**
     * Centres a 110-unit slot, scaled by downScaleRatio, in each half of the screen, with the
     * lives on the left and the clock on the right. With width 800 and ratio 1, livesX =
     * (400-110)/2 = 145 and clockX = 400+145 = 545.
     */
    private void layoutHud()
    {                      
    	// Cleared first, so the per-frame check stops calling this method.
    	layoutDirty = false;

    	this.livesX = (int) ((((this.width / 2) - (activity.inputHandler.downScaleRatio * 110.0F))) / 2.0F);
        this.livesY = activity.inputHandler.marginY;
        
        this.clockX = (int)((this.width / 2) + ((this.width / 2)
    		- activity.inputHandler.downScaleRatio * 110.0F) / 2.0F);
        
        this.clockY = this.livesY;
        
        Log.v("SkyMaze3D", "lives: " + this.livesX + ", " + this.livesY + ", clockX: "
                + this.clockX + ", " + this.clockY);        
    }     

    /**
     * Shows the time left, computed as expectedTime in seconds minus elapsed milliseconds divided
     * by 1000, with anything at or below 0 shown as zero.
     */
    private void drawClock()
    {
        final int t = this.activity.gameSession.board.expectedTime - this.activity.gameSession.getElapsed() / 1000;
        final int seconds;
        final int minutes;
        final int hours;
        if (t <= 0)
        {
            seconds = 0;
            minutes = 0;
            hours = 0;
        }
        else
        {
        	// For t = 754 this gives 12 minutes and 34 seconds. Hours are not drawn and only force
        	// the minutes' tens digit to show, so 3700 s fills the minute slots with 0 and 1 and
        	// the second slots with 4 and 0.
        	seconds = t % 60;
        	minutes = ((t / 60) % 60);
        	hours = t / 3600;
        }
        
        JumpyActivity.clockPlaceholder[4] = (char)('0' + (seconds % 10));
        JumpyActivity.clockPlaceholder[3] = (char)('0' + (seconds / 10));
        JumpyActivity.clockPlaceholder[1] = (char)('0' + (minutes % 10));
        // A single-digit minute count with no hours leaves a blank in the tens slot.
        JumpyActivity.clockPlaceholder[0] = (minutes > 9 || hours > 0) ? (char)('0' + (minutes / 10)) : ' ';
        
        
        int offset = 0;
        int startX = clockX;
        int startY = this.clockY;
        // Each character maps to a glyph index in clockAtlas: 0 to 9 for the digits, 10 for ':'
        // and 11 for a blank. Any other character reuses the previous index, which starts at 0.
        for (char c : JumpyActivity.clockPlaceholder)
        {
           switch(c)
           {
        	   case ' ' : {offset = 11; break;}
        	   case ':' : {offset = 10; break;}
        	   case '0' : case '1' : case '2' : case '3' : case '4' : case '5' : case '6' : case '7' : case '8' : case '9' :
        	   {
        		   offset = c - '0';
        		   break;
        	   }
        	   default:
        	   {
        		   break;
        	   }
        	   
        	}
           
        	// On small screens each glyph is drawn scaled and the position advances by the scaled
        	// width; otherwise the position advances by the size that the atlas draw returns.
        	if (activity.inputHandler.smallScreen)
            {
            	JumpyActivity.clockAtlas.getSize(offset, this.point);            	                 	            	               
                JumpyActivity.clockAtlas.draw(frameBuffer, offset, startX, startY, (int)(this.point.x * activity.inputHandler.downScaleRatio), (int)(this.point.y * activity.inputHandler.downScaleRatio), 1000, com.peldanex.core.Color.WHITE);
                startX += this.point.x * activity.inputHandler.downScaleRatio;
            }
            else
            {
                startX += JumpyActivity.clockAtlas.draw(frameBuffer, offset, startX, startY).x;
            }     
            
        }
        
    }
	
}
