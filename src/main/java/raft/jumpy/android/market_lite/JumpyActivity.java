/*
 * Runs the game's Android activity. It checks for multi-touch, wires the menu widgets and the GL
 * surface, loads textures, fonts and music on a background thread, and switches the visible widget
 * through setGuiState by GameState. A static instance lets a recreated activity take over the
 * previous one's sound, level session, settings and music instead of loading them again. Lifecycle
 * callbacks drive the screens: onPause picks a paused, completed or failed screen, and onResume
 * shows LOADING until onRendererReady posts the wanted one. Input goes first to the shown widget,
 * or to the game when none is shown, and applySettings pushes changed preferences into audio,
 * renderer and controller.
 */
package raft.jumpy.android.market_lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;

import com.peldanex.core.Color;
import raft.jumpy.android.market_lite.graphics.PadRect;
import raft.jumpy.android.market_lite.graphics.TextRenderer;
import raft.jumpy.android.market_lite.graphics.TextureAtlas;
import raft.jumpy.android.market_lite.widget.AboutWidget;
import raft.jumpy.android.market_lite.widget.FuckViewFlipper;
import raft.jumpy.android.market_lite.widget.GamePausedWidget;
import raft.jumpy.android.market_lite.widget.HighScoresWidget;
import raft.jumpy.android.market_lite.widget.LevelCompletedWidget;
import raft.jumpy.android.market_lite.widget.LevelFailedWidget;
import raft.jumpy.android.market_lite.widget.MainMenuWidget;
import raft.jumpy.android.market_lite.widget.OptionsWidget;
import raft.jumpy.android.market_lite.widget.SelectLevelWidget;
import raft.jumpy.android.market_lite.widget.UpgradeOuyaWidget;

/**
 * currentView doubles as the input switch: null means play is live and keys and touches reach the
 * game; any widget means a menu owns input.
 */
public class JumpyActivity extends com.ixrilia.controller.IxriliaActivity {
	
	GLSurfaceView glView;
	/*package*/ final GameRenderer renderer = new GameRenderer(this);
		
	SoundManager soundManager;
	/*package*/ Jumpy game;
	/*package*/ final Handler handler = new Handler();
	/*package*/ raft.jumpy.Level gameSession;
	/*package*/ raft.jumpy.objects.Level levelData;
	/*package*/ JoystickBallController inputHandler;
	
	/**
	 * Sprite indices returned by spriteAtlas.add in loadResources; they stay unset until that load
	 * has run.
	 */
	static int livesTexture1;
	static int livesTexture2;
	static int livesTexture3;
	static int hintBackgroundTexture;
	/**
	 * Taken from the atlas offset of the first lives image after packing, so it is only valid once
	 * spriteAtlas.pack has run.
	 */
	static Point livesOffset;
	
	/*package*/ static final Color grayColor = new Color(204, 204, 204);
	/*package*/ static final Color yellowColor = new Color(251, 255, 179);
	/*package*/ static final Color lightGrayColor = new Color(240, 240, 240);
	/*package*/ static final Color defaultColor = grayColor;
	/*package*/ static final String[] numberStrings = new String[151];
	/**
	 * All three TextRenderers are built from this same character set in loadResources, at
	 * different text sizes.
	 */
	static final String fontCharset = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ`1234567890-=~!@#$%^&*()_+[]{}\\|:;\"'<>,.?/" + TextRenderer.EXTRA_CHARS + TextRenderer.EXTRA_SUFFIX;
	static final char[] clockPlaceholder = "00:00".toCharArray();
	static final Color tealColor = new Color(198, 231, 226);
	
	static {
		for (int i = 0; i < 151; ++i) { numberStrings[i] = String.valueOf(i); }
	}
	
	/**
	 * These three renderers are static, so they outlive an activity instance; the restore path in
	 * onCreate lays out skipIntroText with the smallText built by an earlier load.
	 */
	static TextRenderer smallText;
	static TextRenderer mediumText;
	static TextRenderer largeText;
	
	/** digits, colon and space images of the clock */
	static TextureAtlas clockAtlas;
	
	/** storage for all the sprite textures */
	static final TextureAtlas spriteAtlas = new TextureAtlas();
	
	/** the game's PayPal application id */
	static final String PAYPAL_APP_ID = "YOUR_PAYPAL_APP_ID";
	
	/**
	 * Returns the most recent activity that reached the end of onCreate; an instance that exits
	 * early for lack of multi-touch is never stored here.
	 */
	public static JumpyActivity getInstance() { return instance; }
	private static JumpyActivity instance = null;
		
	/**
	 * Held for the whole of loadResources, so the fields it sets are assigned together under one
	 * lock before the view switch is posted.
	 */
	final Object resourceLock = new Object();
	/*package*/ boolean resourcesReady = false;
	/*package*/ boolean musicPrepared = false;
	/**
	 * Prepared once by MediaPlayer.create and handed from instance to instance on restore,
	 * together with musicPrepared.
	 */
	MediaPlayer music;
	
	// menu elements
	private MainMenuWidget mainMenu;
	SelectLevelWidget selectLevel;
	private OptionsWidget optionsMenu;
	private AboutWidget aboutMenu;
	private UpgradeOuyaWidget upgradeOuya;
	
	/**
	 * Always the widget last chosen by setGuiState, or null for GameState.NONE.
	 */
	View currentView;
	
	private HighScoresWidget highScores;
	private GamePausedWidget gamePaused;
	LevelCompletedWidget levelCompleted;
	private LevelFailedWidget levelFailed;
	
	private View loadingView;
	private View emptyView;
	private FuckViewFlipper viewFlipper;
	private View hideContainer;
	
	/*package*/ GameState guiState = GameState.MAIN_MENU;
	/**
	 * Three fields track screens: currentState is what setGuiState last applied, pendingState is
	 * the screen to come back to, and guiState is what onRendererReady will show. Example: onPause
	 * during play sets GAME_PAUSED; onResume copies that into guiState before showing LOADING, and
	 * the renderer then restores GAME_PAUSED.
	 */
	private GameState pendingState = null;
	/*package*/ GameState currentState = null;
	
	// level selection:
	/*package*/ int levelIndex = 1;
	/*package*/ String levelTitle;
	/*package*/ MenuLayout levelPanel;
	
	/**
	 * Layout of the skip label in smallText; it is rebuilt both in loadResources and in the
	 * restore path of onCreate.
	 */
	PadRect skipIntroText;
	String skipIntroLabel;
	String skipHintLabel;
	
	/**
	 * Non-null while a LevelLoader runs; loadLevel refuses to start another until
	 * onLevelLoadFinished clears it under loadLock.
	 */
	Thread loadThread;
	/** the last time when level load was last performed */
	private long lastLoadTime;
	
	/**
	 * Set false only when the multi-touch check fails; onResume and onPause then skip all their
	 * work, because nothing past that check was ever set up.
	 */
	private boolean running = true;
	private final boolean legacyFlag = false;
	
	/*package*/ boolean particlesOn = true;
	/*package*/ boolean glowOn = true;
	/*package*/ int musicVolume;
	/*package*/ int effectsVolume;
	/*package*/ String background;
	/**
	 * Cached copy of the preference; applySettings compares against it to decide whether to
	 * connect or disconnect.
	 */
	private boolean ixriliaEnabled = false;
	/**
	 * True between onResume and onPause while running; isGameResumed reads it.
	 */
	private boolean resumed = false;
	/*package*/ com.ixrilia.controller.Controller controller;
	/**
	 * Guards loadThread and lastLoadTime between loadLevel and onLevelLoadFinished, which may run
	 * on different threads.
	 */
	private final Object loadLock = new Object();
	/*package*/ raft.jumpy.objects.BallScene ballScene;
	/*package*/ raft.jumpy.objects.Skybox skybox;
	
	private IxriliaController controllerHelper;
	private com.ixrilia.zc.d.JoystickButtonMapper controllerListener;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Logs device model fields before anything else, so every start can be matched to the
		// hardware it ran on.
		Log.i("SkyMaze3D", "JumpyActivity.onCreate " + this + ", model: " + android.os.Build.MODEL + ", device: " + android.os.Build.DEVICE + ", product: " + android.os.Build.PRODUCT
				+ ", display: " + android.os.Build.DISPLAY + ", manufacturer: " + android.os.Build.MANUFACTURER);
		super.onCreate(savedInstanceState);
		
		game = (Jumpy) getApplication();
		
		// Devices for which isOuya() is true skip the touch check completely.
		if (game.isOuya() == false) {
			final PackageManager packageManager = getPackageManager();
	
			final boolean multiTouchInstalled = 
					packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH) 
					|| packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)
					|| packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND);
			
			// A device with this exact MODEL and DEVICE pair is counted as multi-touch even though
			// it reports none of the three multi-touch features.
			final boolean fuckedKindle = multiTouchInstalled == false
					&& "KFOT".equals(android.os.Build.MODEL) && "D01E".equals(android.os.Build.DEVICE);
			
			if (fuckedKindle) {
				Log.w("SkyMaze3D", "Kindle fire reports false for all multitouch capabilities");
			}
			
			final boolean multitouchAvailable = multiTouchInstalled || fuckedKindle;
	
			// On failure the dialog's button finishes the activity. The early return leaves
			// instance, resources and listeners unset, and running false keeps the lifecycle
			// callbacks from touching them.
			if (multitouchAvailable == false) {
				Log.w("SkyMaze3D", "no multi-touch, the game will close!");
				running = false;
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder
					.setMessage("This game requires a multi-touch screen but seems as your device does not support it.\nThe game will close.")
					.setCancelable(false)
					.setPositiveButton("Ok", new FinishOnClickListener(this));
				
				builder.show();
				return;
			}
		}
		
		// Flags copied from preferences before the layout is built; applySettings refreshes the
		// same two values later.
		renderer.showMessage = game.getPreferences().isShowFps();
		raft.jumpy.Settings.enabled = game.getPreferences().isShowLevelAnimation();
		raft.jumpy.Settings.detailLevel = game.isOuya() ? raft.jumpy.DetailLevel.MEDIUM : raft.jumpy.DetailLevel.LOW;
		
		setContentView(R.layout.game);
		glView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
		// The EGL chooser must be set before setRenderer below, since GLSurfaceView only accepts
		// it before a renderer is attached.
		glView.setEGLConfigChooser(new EglConfigChooser(this));
		
		skipIntroLabel = getResources().getString(game.isOuya() ? R.string.skip_intro_ouya : R.string.skip_intro_android);
		skipHintLabel = getResources().getString(game.isOuya() ? R.string.skip_hint_ouya : R.string.skip_hint_android);
		
		hideContainer = findViewById(R.id.hidecontainer);
		viewFlipper = (FuckViewFlipper) findViewById(R.id.view_flipper);
		
		mainMenu = (MainMenuWidget) findViewById(R.id.main_menu_widget);
		selectLevel = (SelectLevelWidget) findViewById(R.id.select_level_widget);
		
		gamePaused = (GamePausedWidget) findViewById(R.id.game_paused_widget);
		levelCompleted = (LevelCompletedWidget) findViewById(R.id.level_completed_widget);
		levelFailed = (LevelFailedWidget) findViewById(R.id.level_failed_widget);
		
		optionsMenu = (OptionsWidget) findViewById(R.id.options_widget);
		highScores = (HighScoresWidget) findViewById(R.id.high_scores_widget);
		aboutMenu = (AboutWidget) findViewById(R.id.about_widget);
		upgradeOuya = (UpgradeOuyaWidget) findViewById(R.id.upgrade_ouya_widget);
		loadingView = findViewById(R.id.loading_view);		
		emptyView = findViewById(R.id.empty_view);
		
		// Every widget reports to the same widgetListener, which routes menu actions back into
		// this activity.
		mainMenu.setGameListener(widgetListener);
		selectLevel.setGameListener(widgetListener);
		gamePaused.setListener(widgetListener);
		levelCompleted.setGameListener(widgetListener);
		levelFailed.setGameListener(widgetListener);
		optionsMenu.setGameListener(widgetListener);
		highScores.setListener(widgetListener);
		aboutMenu.setListener(widgetListener);
		upgradeOuya.setListener(widgetListener);
		
		glView.setRenderer(renderer);
		
		// Shows the loading view at once, then points pendingState back at MAIN_MENU, because
		// setGuiState had just overwritten pendingState with LOADING.
		setGuiState(GameState.LOADING);
		pendingState = GameState.MAIN_MENU;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			new LowProfileController(this, handler);
		}
		
		// First instance in the process: read settings from preferences and load resources on
		// InitThread, with the GL view hidden until loading ends.
		if (instance == null) {
			glView.setVisibility(View.INVISIBLE);
			currentView = loadingView;
			
			musicVolume = game.getPreferences().getMusicVolume();
			effectsVolume = game.getPreferences().getSoundEffectsVolume();
			particlesOn = game.getPreferences().isParticlesOn();
			glowOn = game.getPreferences().isGlowOn();
			background = game.getPreferences().getBackground();
			ixriliaEnabled = game.getPreferences().isIxriliaEnabled();
			
			new InitThread(this).start();
			
		} else {
			
			// A later instance adopts the previous one's objects. It detaches and restores the old
			// renderer's frame buffer first, so the new renderer can build its own.
			JumpyActivity old = instance;
			
			Log.i("SkyMaze3D", "restoring state from last instance");
			
			if (old.renderer.frameBuffer != null) {
				old.renderer.frameBuffer.detach();
				old.renderer.restore();
				com.peldanex.core.util.MemoryUtil.cleanup();
			}
			
			soundManager = old.soundManager;
			gameSession = old.gameSession;
			// The session's listener is pointed at this instance's gameListener, so game events
			// reach the new activity rather than the old one.
			if (gameSession != null) { gameSession.setListener(gameListener); }
			levelData = old.levelData;
			inputHandler = old.inputHandler;
			levelIndex = old.levelIndex;
			levelTitle = old.levelTitle;
			musicVolume = old.musicVolume;
			effectsVolume = old.effectsVolume;
			particlesOn = old.particlesOn;
			glowOn = old.glowOn;
			background = old.background;
			ixriliaEnabled = old.ixriliaEnabled;
			
			music = old.music;
			musicPrepared = old.musicPrepared;
			skybox = old.skybox;
			ballScene = old.ballScene;
			levelPanel = old.levelPanel;
			
			skipIntroText = smallText.layout(skipIntroLabel, null);
			
			// Any non-null retained object from onRetainNonConfigurationInstance marks a
			// configuration change. In that case levels are reloaded to pick up new strings, and
			// the level title is rebuilt as number plus title, for example "3. " plus the title of
			// level 3.
			if (getLastNonConfigurationInstance() != null) {
				Log.i("SkyMaze3D", "LastNonConfigurationInstance non null, reloading language related things");
				game.reloadLevels();
				selectLevel.reloadLevels();
				
				if (controllerHelper != null) {
					controllerHelper.syncLocale();
				}
				
				if (gameSession != null) {
					levelTitle = levelIndex + ". " + game.findLevel(levelIndex).title;
					
					if (levelPanel != null) {
						// Asks the renderer to reload its resources, since the hint panel is built
						// from the language-dependent hint text.
						renderer.needsResourceReload = true;
					}
				}
					
			}
			
			// The old instance's pendingState becomes both the wanted and the pending screen, so
			// the new activity returns to where the old one was.
			guiState = old.pendingState;
			pendingState = old.pendingState;
			
			Log.i("SkyMaze3D", "restored, game: " + gameSession + ", gui: " + guiState);
			
			glView.setVisibility(View.VISIBLE);
			resourcesReady = true;
		}
		
		// Set only after both branches have taken what they need from the previous instance.
		instance = this;
		
		// A second listener, JoystickButtonMapper, also takes motion events and forwards button
		// events to the same buttonListener, so stick movement can act as button presses.
		controller = game.getIxriliaController();
		if (controller != null) {
			controllerHelper = new IxriliaController(controller, this);
			
			controller.addMotionListener(joystickListener);
			controller.addButtonListener(buttonListener);
			
			controllerListener = new com.ixrilia.zc.d.JoystickButtonMapper();
			controller.addMotionListener(controllerListener);
			controllerListener.addButtonListener(buttonListener);
		}
		
		selectLevel.refresh();
		selectLevel.selectLevel(game.getPreferences().getLastPlayedLevel());
		
		// Hardware volume keys adjust the music stream while this activity is in front; the screen
		// is kept on during play.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		com.peldanex.core.util.MemoryUtil.cleanup();
	}
	
	/** builds the level panel from the hint text of the level, if there is any */
	MenuLayout createLevelPanel(raft.jumpy.Board level) {
		// The hint is chosen per platform; a level with no hint gives no panel, and callers test
		// levelPanel for null.
		final String hint = game.isOuya() ? level.ouyaHint : level.androidHint;
		return hint == null ? null : new MenuLayout(this, hint);
	}
	
	/**
	 * Runs on the init thread. Music volume maps 0..10 onto 0.0..1.0, so 7 gives 0.7. Text sizes
	 * scale with screen density: at density 2.0 the small, large and medium fonts are 24, 50 and
	 * 32 pixels.
	 */
	void loadResources() {
		synchronized (resourceLock) {
			final long startTime = System.currentTimeMillis();
			Log.i("SkyMaze3D", "loading resources..");
			
			soundManager = new SoundManager(this);
			music = MediaPlayer.create(this, R.raw.sound_ambient);
			music.setLooping(true);
			music.setVolume(musicVolume / 10.0f, musicVolume / 10.0f);
			musicPrepared = true;
			
			// The texture manager is flushed before the textures for the chosen background are
			// loaded, so textures from an earlier load do not linger.
			com.peldanex.core.TextureManager.getInstance().flush();
			
			soundManager.loadTextures(background);
			
			final Paint paint = new Paint();
			paint.setSubpixelText(true);
			paint.setAntiAlias(true);
			paint.setTypeface(game.getFont());
			
			paint.setTextSize(12.0f * getResources().getDisplayMetrics().density);
			smallText = new TextRenderer(paint, fontCharset);
			skipIntroText = smallText.layout(skipIntroLabel, null);
			
			paint.setTextSize(25.0f * getResources().getDisplayMetrics().density);
			largeText = new TextRenderer(paint, fontCharset);
			
			paint.setTextSize(16.0f * getResources().getDisplayMetrics().density);
			mediumText = new TextRenderer(paint, fontCharset);
			
			clockAtlas = new TextureAtlas();
			// Ten digit images go in first, then the colon and the space, all packed into one
			// atlas.
			for (int i = 0; i < 10; i++) {
				clockAtlas.add(BitmapFactory.decodeStream(raft.jumpy.ResourceLoader.openResource("/images/gui/clock_" + i + ".png")));
			}
			clockAtlas.add(BitmapFactory.decodeStream(raft.jumpy.ResourceLoader.openResource("/images/gui/clock_colon.png")));
			clockAtlas.add(BitmapFactory.decodeStream(raft.jumpy.ResourceLoader.openResource("/images/gui/clock_space.png")));
			clockAtlas.pack(TextureAtlas.DEFAULT_FORMAT, false);
			
			livesTexture1 = spriteAtlas.add(BitmapFactory.decodeStream(raft.jumpy.ResourceLoader.openResource("/images/gui/lives_1.png")));
			livesTexture2 = spriteAtlas.add(BitmapFactory.decodeStream(raft.jumpy.ResourceLoader.openResource("/images/gui/lives_2.png")));
			livesTexture3 = spriteAtlas.add(BitmapFactory.decodeStream(raft.jumpy.ResourceLoader.openResource("/images/gui/lives_3.png")));
			hintBackgroundTexture = spriteAtlas.add(BitmapFactory.decodeStream(raft.jumpy.ResourceLoader.openResource("/images/gui/hint_background.png")));
			// Packing must come after every add and before getOffset, which reads the packed
			// position.
			spriteAtlas.pack(TextureAtlas.DEFAULT_FORMAT, false);
			livesOffset = spriteAtlas.getOffset(livesTexture1);
			
			skybox = new raft.jumpy.objects.Skybox();
			ballScene = new raft.jumpy.objects.BallScene();
			new JoystickBallController();
			
			resourcesReady = true;
			// Resources are ready and the main menu becomes the wanted screen; the view switch
			// itself is posted to the handler after the lock is released.
			guiState = GameState.MAIN_MENU;
			
			com.peldanex.core.util.MemoryUtil.cleanup();
			Log.i("SkyMaze3D", "loading resources completed in " + (System.currentTimeMillis() - startTime) + " millis");
		}
		handler.post(new ShowViewRunnable(this));
	}
	
	/**
	 * When com.paypal.android.MEP.e.a() returns null, a progress dialog is shown and
	 * PayPalInitThread is started with it; otherwise showPayPalDialog opens at once.
	 */
	void initPayPal(String appId, int environment) {
		if (com.paypal.android.MEP.e.a() == null) {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setIcon(R.drawable.ic_dialog_info);
			progressDialog.setTitle("PayPal");
			progressDialog.setMessage("Initializing...");
			progressDialog.show();
			
			new PayPalInitThread(this, appId, environment, progressDialog).start();
		} else {
			showPayPalDialog();
		}
	}
	
	/**
	 * Widgets send these action codes. 1001 reopens the level list at the last played level, 1002
	 * picks a payment path, 1008 loads the level after levelIndex, 1009 reloads levelIndex, and
	 * unknown codes do nothing.
	 */
	void onMenuAction(int action) {
		switch (action) {
		case 1001:
			selectLevel.refresh();
			selectLevel.selectLevel(game.getPreferences().getLastPlayedLevel());
			setGuiState(GameState.SELECT_LEVEL);
			break;
		case 1002: {
			// On devices for which isOuya() is true, action 1002 opens the upgrade widget instead
			// of the payment picker.
			if (game.isOuya()) {
				setGuiState(GameState.UPGRADE_OUYA);
				break;
			}
			
			// labels and actions are parallel arrays indexed together, so the item tapped at
			// position i runs actions[i] through PaymentMethodClickListener.
			final int size = game.getPaymentMethods().size();
			final CharSequence[] labels = new CharSequence[size];
			final Runnable[] actions = new Runnable[size];
			
			int index = 0;
			for (StoreType method : game.getPaymentMethods()) {
				switch (method) {
				case MOCK:
					labels[index] = "Mock";
					actions[index] = new MockPaymentTask(this);
					break;
				case PAYPAL:
					labels[index] = "PayPal";
					actions[index] = new PayPalPaymentTask(this);
					break;
				case PAYPAL_TEST:
					labels[index] = "PayPal Test";
					actions[index] = new PayPalTestPaymentTask(this);
					break;
				case PAYPAL_NONE:
					labels[index] = "PayPal Dummy";
					actions[index] = new PayPalNonePaymentTask(this);
					break;
				case GOOGLE_PLAY:
					labels[index] = "Google Play";
					actions[index] = new GooglePlayPaymentTask(this);
					break;
				case AMAZON_APPSTORE:
					labels[index] = "Amazon Appstore";
					actions[index] = new AmazonPaymentTask(this);
					break;
				case OPERA_APPSTORE:
					labels[index] = "Opera Appstore";
					actions[index] = new OperaPaymentTask(this);
					break;
				default:
					assert false : method;
					break;
				}
				index++;
			}
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select payment method").setItems(labels, new PaymentMethodClickListener(this, actions));
			builder.show();
			break;
		}
		case 1004:
			setGuiState(GameState.OPTIONS);
			break;
		case 1005:
			finish();
			break;
		case 1006:
			renderer.clearState();
			setGuiState(GameState.MAIN_MENU);
			break;
		case 1007:
			setGuiState(GameState.NONE);
			break;
		case 1008:
			loadLevel(game.findNextLevel(levelIndex).levelNumber);
			break;
		case 1009:
			loadLevel(levelIndex);
			break;
		case 1010:
			setGuiState(GameState.HIGH_SCORES);
			break;
		case 1011:
			setGuiState(GameState.ABOUT);
			break;
		default:
			break;
		}
	}
	
	void showMockPaymentDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Accept mock payment?").setPositiveButton("Ok", new MockPaymentOkListener(this));
		builder.show();
	}
	
	/**
	 * Builds a payment object, handing it the install id, game name and device model URL-encoded
	 * as UTF-8, then starts the returned intent with request 919, which onActivityResult matches.
	 * An encoding failure is only logged, and the payment still starts.
	 */
	void startPayPalPayment() {
		final com.paypal.android.MEP.k payment = new com.paypal.android.MEP.k();
		payment.a("USD");
		payment.b("merchant@mail.example");
		payment.a(new BigDecimal("1.99"));
		payment.k();
		payment.c("Sample Studio");
		
		try {
			payment.d("http://tracker.example/paypal/record?uuid=" + URLEncoder.encode(game.getPreferences().getInstallId(), "UTF-8")
					+ "&game=" + URLEncoder.encode(game.getGameName(), "UTF-8") + "&device="
					+ URLEncoder.encode(Build.MODEL, "UTF-8"));
		} catch (Exception e) {
			Log.w("SkyMaze3D", e);
		}
		
		Log.v("SkyMaze3D", "starting paypal payment, price: " + payment.c() + " IPN: " + payment.i());
		startActivityForResult(com.paypal.android.MEP.e.a().a(payment, this), 919);
	}
	
	/**
	 * Called once GL is ready. LOADING is never left as the target: with no session it falls back
	 * to MAIN_MENU, else to completed, failed or paused by the session state. The switch is posted
	 * to the handler, so it runs on the thread that created the activity.
	 */
	void onRendererReady() {
		if (guiState == GameState.LOADING) {
			if (gameSession == null) {
				guiState = GameState.MAIN_MENU;
			} else if (gameSession.isCompleted()) {
				guiState = GameState.LEVEL_COMPLETED;
			} else if (gameSession.isFailed()) {
				guiState = GameState.LEVEL_FAILED;
			} else {
				guiState = GameState.GAME_PAUSED;
			}
			Log.w("SkyMaze3D", "desired gui is LOADING, falling back to " + guiState);
		}
		Log.i("SkyMaze3D", "renderer ready. will set gui to: " + guiState);
		handler.post(new ShowGameViewTask(this));
	}
	
	/**
	 * Two guards stop double loads: a running loader, and a call under 100 ms after the last one.
	 * Example: taps 40 ms apart start one load. lastLoadTime starts at 0, so the first call always
	 * passes the time check.
	 */
	final void loadLevel(int levelIndex) {
		synchronized(loadLock) {
			if (loadThread != null) {
				Log.w("SkyMaze3D", "loadLevel: level loading thread is not null, returning");
				return;
			}
			
			// prevent app from double loading
			final long millisSinceLastLoadTime = System.currentTimeMillis() - lastLoadTime;
			if (millisSinceLastLoadTime < 100) {
				Log.w("SkyMaze3D", "loadLevel: last loaded time too close (" + millisSinceLastLoadTime + "), returning");
				return;
			}
			
			Log.i("SkyMaze3D", "loading level: " + levelIndex);
			lastLoadTime = System.currentTimeMillis();
			
			// The LOADING view is shown and the renderer cleared before the loader thread starts,
			// and levelIndex is stored so actions 1008 and 1009 act on this level.
			setGuiState(GameState.LOADING);
			renderer.clearState();
			this.levelIndex = levelIndex;
			loadThread = new LevelLoader(this, levelIndex);
			loadThread.start();
		}
	}
	
	/** Called by the level loading thread when it ends, loaded or not: the next load may start. */
	final void onLevelLoadFinished() {
		synchronized(loadLock) {
			loadThread = null;
		}
	}
	
	/** Drops the play time not yet run, so that play does not jump ahead. */
	final void resetFrameTimer() {
		frameTimer = 0;
	}
	
	/** Takes one fixed 16 ms step of play time. */
	final void consumeFrame() {
		frameTimer -= 16;
	}
	
	final void refreshSelectLevel() {
		selectLevel.refresh();
	}
	
	final View getCurrentView() { return currentView; }
	final GameRenderer getRenderer() { return renderer; }
	final MenuLayout getLevelPanel() { return levelPanel; }
	
	/**
	 * The shown widget gets the key first; only when it declines does the activity act. An
	 * unhandled menu key is swallowed. During play (no widget shown) the menu key opens the pause
	 * screen.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (currentView != null) {
			
			if (currentView.onKeyDown(keyCode, event) == false) {
				
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					return true;
				default:
					return super.onKeyDown(keyCode, event);
				}
			}
			
		} else {
			
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				
				setGuiState(GameState.GAME_PAUSED);
				
				return true;
			default:
				return super.onKeyDown(keyCode, event);
			}
		}
		
		return true;
	}
	
	/**
	 * The back key is swallowed on devices for which isOuya() is true, whether or not a widget is
	 * shown; other keys fall through to the default handling.
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (currentView != null) {
			
			if (currentView.onKeyUp(keyCode, event) == false) {
				
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (game.isOuya()) {
						return true;
					}
					break;
				}
				
				return super.onKeyUp(keyCode, event);
			}
			
		} else {
			
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (game.isOuya()) {
					return true;
				}
				break;
			}
			
			return super.onKeyUp(keyCode, event);
		}
		
		return true;
	}
	
	/**
	 * While a menu is shown, all held controls and pointers are released, so the ball does not
	 * keep moving under the menu.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		if (currentView != null) {
			if (inputHandler != null) {
				inputHandler.releaseAllControls();
				inputHandler.clearPointers();
			}
		} else if (gameSession != null) {
			// While the camera is still tweening, every touch is consumed; a press also sets
			// needsReset on the renderer.
			if (gameSession.camera.isTweening()) {
				// touches are consumed during the intro
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					renderer.needsReset = true;
					return true;
				}
				return true;
			}
			
			// skip overlay from level panel
			if (levelPanel != null && event.getAction() == MotionEvent.ACTION_DOWN
					&& levelPanel.panelBounds.contains((int) event.getX(), (int) event.getY())) {
				renderer.skipOverlay = true;
				
			} else if (inputHandler.onTouchEvent(event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override protected void onResume() {
		Log.i("SkyMaze3D", "JumpyActivity.onResume");
		
		super.onResume();
		
		if (running) {
			// Copies the screen chosen in onPause into guiState, then shows LOADING while the GL
			// surface resumes; onRendererReady later shows guiState.
			guiState = pendingState;
			setGuiState(GameState.LOADING);
			
			glView.onResume();
			this.renderer.needsRefresh = true;
			
			// Music restarts only when its volume is above zero and resources have loaded, because
			// music is null until loadResources runs.
			if (musicVolume > 0 && resourcesReady) {
				music.start();
			}
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				LowProfileController.enterLowProfile(this);
			}
			
			resumeTime = System.currentTimeMillis();
			// Zeroing frameTimer here drops the time spent paused, so play does not catch up in
			// one burst.
			frameTimer = 0;
			
			resumed = true;
			
			// With the controller option on but the controller not connected, a new connection is
			// started only if the helper still reports one.
			if (ixriliaEnabled && controller != null && controller.isConnected() == false) {
				if (controllerHelper.isConnected()) {
					// reconnect while the helper still reports a connection
					controllerHelper.startConnection();
				}
			}
		}
	}
	
	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.i("SkyMaze3D", "onWindowFocusChanged: " + hasFocus);
	}
	
	@Override protected void onPause() {
		Log.i("SkyMaze3D", "JumpyActivity.onPause");
		
		super.onPause();
		
		// The pause screen shown depends on the session: completed and failed levels keep their
		// result screens, and any level still in play pauses.
		if (running) {
			if (gameSession != null) {
				if (gameSession.isCompleted()) {
					setGuiState(GameState.LEVEL_COMPLETED);
				} else if (gameSession.isFailed()) {
					setGuiState(GameState.LEVEL_FAILED);
				} else {
					setGuiState(GameState.GAME_PAUSED);
				}
			}
			
			glView.onPause();
			
			if (music != null && music.isPlaying()) {
				music.pause();
			}
			
			// The options widget's settings are saved when the activity pauses while that widget
			// is shown.
			if (currentView == optionsMenu) {
				optionsMenu.saveSettings();
			}
			
			resumed = false;
		}
		
	}
	
	@Override protected void onStop() {
		Log.i("SkyMaze3D", "JumpyActivity.onStop");
		
		super.onStop();
		
		// Only the frame buffer is stopped here; the renderer object itself may be taken over by
		// the next instance in onCreate.
		if (renderer.frameBuffer != null) {
			renderer.frameBuffer.stop();
		}
	}
	
	@Override protected void onDestroy() {
		Log.i("SkyMaze3D", "JumpyActivity.onDestroy");
		super.onDestroy();
		
		if (controllerHelper != null) {
			controllerHelper.dispose();
		}
	}
	
	/**
	 * Handles request 919 from startPayPalPayment: a cancel or a result code of 2 only shows a
	 * toast, and a success also runs onPaymentComplete. Other request and result codes are
	 * ignored.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 919:
			switch (resultCode) {
			case Activity.RESULT_CANCELED:
				Toast.makeText(this, "Payment canceled", Toast.LENGTH_SHORT).show();
				break;
			case Activity.RESULT_OK:
				Toast.makeText(this, "Payment received, thank you :)", Toast.LENGTH_SHORT).show();
				onPaymentComplete();
				break;
			case 2:
				Toast.makeText(this, "Payment failed", Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * onCreate only tests the retained object for null, so any non-null value marks the restart as
	 * a configuration change.
	 */
	@Override public Object onRetainNonConfigurationInstance() {
		Log.i("SkyMaze3D", "JumpyActivity.onRetainNonConfigurationInstance");
		return 999;
	}
	
	
	final boolean isGameResumed() { return resumed; }
	
	/**
	 * The click plays only when the effects volume is above zero.
	 */
	public final void playClickSound() {
		if (effectsVolume > 0) {
			soundManager.playSound(12);
		}
	}
	
	/**
	 * Uses controllerHelper, which exists only when a controller was present in onCreate.
	 */
	public final void pollControllers() {
		controllerHelper.showMenu();
	}
	
	private final raft.jumpy.ProgressListener widgetListener = new WidgetListener(this);
	
	/**
	 * Does nothing when newState is already current. Otherwise it records the state as both
	 * current and pending and shows the matching widget. NONE hides the container and shows
	 * emptyView, leaving currentView null so input goes to the game.
	 */
	void setGuiState(GameState newState) {
		if (currentState != newState) {
			final View view;
			currentState = newState;
			pendingState = newState;
			
			switch (newState) {
			case NONE: view = null; break;
			case MAIN_MENU: view = mainMenu; break;
			case SELECT_LEVEL: view = selectLevel; break;
			case LOADING: view = loadingView; break;
			case GAME_PAUSED: view = gamePaused; break;
			case LEVEL_COMPLETED: view = levelCompleted; break;
			case LEVEL_FAILED: view = levelFailed; break;
			case OPTIONS: view = optionsMenu; break;
			case HIGH_SCORES: view = highScores; break;
			case ABOUT: view = aboutMenu; break;
			case UPGRADE_OUYA: view = upgradeOuya; break;
			default:
				throw new AssertionError(newState);
			}
			
			this.currentView = view;
			
			hideContainer.setVisibility(newState == GameState.NONE ? View.GONE : View.VISIBLE);
			viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(this.currentView == null ? emptyView : this.currentView));
		}
	}
	
	void onLoadCallback() { }
	
	void onLevelCallback(int playerResult) { }
	
	/*package*/ final raft.jumpy.GameListener gameListener = new GameEventListener(this);
	private final com.ixrilia.controller.event.JoystickListener joystickListener = new ActivityStickListener(this);
	private final com.ixrilia.controller.event.ButtonListener buttonListener = new ActivityButtonListener(this);
	
	/**
	 * resumeTime is stamped in onResume; frameTimer holds play time not yet stepped, drained 16 ms
	 * at a time by consumeFrame.
	 */
	long resumeTime;
	long frameTimer;
	
	/**
	 * Each setting acts only when it differs from the cached copy, which is then updated. GL
	 * changes are queued with glView.queueEvent so they run on the renderer's thread.
	 */
	public final void applySettings() {
		
		GameOptions progress = game.getPreferences();
		
		if (inputHandler != null) {
			inputHandler.updateLayout(renderer.frameBuffer, renderer.gl, progress);
		}
		
		renderer.showMessage = progress.isShowFps();
		raft.jumpy.Settings.enabled = game.getPreferences().isShowLevelAnimation();
		
		// With direction lock off, the hint overlay is skipped.
		if (levelPanel != null && progress.isDirectionLockEnabled() == false) {
			renderer.skipOverlay = true;
		}
		
		if (effectsVolume != progress.getSoundEffectsVolume()) {
			effectsVolume = progress.getSoundEffectsVolume();
			soundManager.setVolume(effectsVolume / 10.0f);
			Log.i("SkyMaze3D", "changing effects volume to: " + effectsVolume);
		}
		
		// A volume of 0 pauses the music. Any other value prepares the player if needed, sets both
		// channels to volume/10 and starts it. An IOException from prepare is rethrown unchecked.
		if (musicVolume != progress.getMusicVolume()) {
			final boolean mute = musicVolume > 0;
			musicVolume = progress.getMusicVolume();
			Log.i("SkyMaze3D", "changing music volume to: " + musicVolume);
			if (musicVolume <= 0) {
				assert mute;
				assert musicVolume == 0;
				music.pause();
			} else {
				try {
					if (musicPrepared == false) {
						music.prepare();
						musicPrepared = true;
					}
					music.setVolume(musicVolume / 10.0f, musicVolume / 10.0f);
					music.start();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
		
		if (particlesOn != game.getPreferences().isParticlesOn()) {
			particlesOn = game.getPreferences().isParticlesOn();
			glView.queueEvent(new ParticleToggleTask(this));
		}
		
		if (glowOn != game.getPreferences().isGlowOn()) {
			glowOn = game.getPreferences().isGlowOn();
			
			glView.queueEvent(new GlowToggleTask(this));
		}
		
		if (background.equals(game.getPreferences().getBackground()) == false) {
			background = game.getPreferences().getBackground();			
			glView.queueEvent(new ExceptionWrappingRunnable(this));
		}
		
		if (ixriliaEnabled != game.getPreferences().isIxriliaEnabled()) {
			ixriliaEnabled = game.getPreferences().isIxriliaEnabled();
			
			// Turning the option on starts a connection through the helper. Turning it off while a
			// controller is connected shows a non-cancelable progress dialog and disconnects on
			// DisconnectTask. The helper exists exactly when controller is non-null, so the second
			// branch only runs when the option was turned off.
			if (ixriliaEnabled && controllerHelper != null) {
				// connect
				controllerHelper.startConnection();
				
			} else if (controller != null && controller.isConnected()) {
				
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(true);
				progressDialog.setIcon(R.drawable.ic_dialog_info);
				progressDialog.setTitle(com.ixrilia.res.MessageCatalog.getInstance().getMessage(0));
				progressDialog.setMessage(com.ixrilia.res.MessageCatalog.getInstance().formatMessage(13, new Object[] { controllerHelper.getDeviceName() }));
				progressDialog.setCancelable(false);
				progressDialog.show();
				
				new DisconnectTask(this, progressDialog).start();
			}
		}
		
		com.peldanex.core.util.MemoryUtil.cleanup();
	}
	
	
	/**
	 * If com.paypal.android.MEP.e.a().b() returns false, an error dialog is shown. Otherwise the
	 * view from paypal.a(this) is added into the paypal_container layout of a new dialog, with a
	 * click listener that receives that dialog.
	 */
	final void showPayPalDialog() {
		final com.paypal.android.MEP.e paypal = com.paypal.android.MEP.e.a();
		boolean success = paypal.b();
		
		if (!success) {
			new AlertDialog.Builder(this).setTitle("PayPal")
				.setMessage("Couldn't initialize, possibly a network error.\nPlease try again later.")
				.setIcon(R.drawable.ic_dialog_alert)
				.setPositiveButton("Ok", new PaymentErrorListener(this))
				.create()
				.show();
			
		} else {
			paypal.a("en_US");
	        paypal.r();
	        
	        final Dialog paypalDialog = new Dialog(this);
	        paypalDialog.setContentView(R.layout.paypal_pay);
	        paypalDialog.setTitle("PayPal");
	        
	        final com.paypal.android.MEP.a_2 paypalButton = paypal.a(this);
	        paypalButton.setOnClickListener(new PayPalViewClickListener(this, paypalDialog));
	        
	        final ViewGroup layout = (ViewGroup) paypalDialog.findViewById(R.id.paypal_container);
	        layout.addView(paypalButton);
	        
	        paypalDialog.show();
		}
	}
	
	/**
	 * The game records the payment first, so the main menu buttons and the level list rebuilt next
	 * reflect the new state; on devices for which isOuya() is true the upgrade widget is replaced
	 * by the main menu.
	 */
	final void onPaymentComplete() {
		game.onPaymentCompleted();
		mainMenu.updateButtons();
		selectLevel.refresh();
		
		if (game.isOuya()) {
			setGuiState(GameState.MAIN_MENU);
		}
		
		onLoadCallback();
	}
}
