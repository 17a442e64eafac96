/*
 * Turns touch, key, gamepad stick and button input into the movement and jump flags of the player
 * controls, and draws the on-screen pads from one texture atlas shared by all instances.
 * updateLayout places the pad rectangles and derives larger touch zones from them. onTouchEvent
 * then gives each new pointer at most one role (move, jump or camera swipe) by the zone it lands
 * in, and keeps that role by pointer id until the pointer lifts. Move direction comes from the
 * angle of the drag or stick vector, snapped to the sectors of the current control mode, which the
 * switch zone or the X/Y buttons cycle. draw reads the same flags back to shift the inner pad
 * image.
 */
package raft.jumpy.android.market_lite;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import raft.jumpy.Level;
import raft.jumpy.PlayerController;
import raft.jumpy.ResourceLoader;
import raft.jumpy.android.market_lite.graphics.PadRect;
import raft.jumpy.android.market_lite.graphics.TextureAtlas;

import javax.microedition.khronos.opengles.GL10;

/**
 * Allows player to navigate using single ball joystick controller.
 */
public class JoystickBallController {
	/**
	 * joystick move pad dead zone radius in dp.
	 */
    private static float minDeadZone = 8.0f, maxDeadZone = 48.0f;


    /**
     * Static, so the images are packed once for all instances; each int field is the handle that
     * atlas.add returned for one image.
     */
    private static final TextureAtlas atlas;
    private static final int jumpPadTexture;
    private static final int movePadInnerTexture;
    private static final int moveOuterFreeTexture, moveOuterStraightTexture, moveOuterDiagonalTexture;
    private static final int directionLockFreeTexture, directionLockStraightTexture, directionLockDiagonalTexture;

    /**
     * Origin of the current drag. It is set at touch down in the move zone, or where a pending
     * pointer first enters the drag zone; move vectors are measured from here.
     */
    private int touchDownX, touchDownY;
    /**
     * X where the swipe pointer went down; only horizontal distance from it is checked for camera
     * turns.
     */
    private int lockDownX;

	/**
	 * Dead-zone radius in pixels, squared, so move events can compare it with dx*dx + dy*dy
	 * without a square root.
	 */
	private float dragThresholdSq;
    String lastEvent;

    private GL10 gl;
    /**
     * Pointer ids that hold each role, with -1 meaning the role is free. A pointer id, not an
     * index, is stored because indices change as other fingers lift.
     */
    private int movePointerId = -1;
	private int jumpPointerId = -1;
	private int lockPointerId = -1;

	/** jump pad on screen location */
    private final PadRect jumpPadRegion = new PadRect(0, 0, 100, 100);

    /** joystick move pad on screen location */
    private final PadRect movePadRegion = new PadRect(0, 0, 192, 192);

	/** outer move pad on screen location */
    private final PadRect moveOuterRegion = new PadRect(0, 0, 192, 192);

    /** area a pending move pointer must enter before it starts moving. */
    private final PadRect dragZoneRegion = new PadRect(0, 0, 225, 225);

	/** touching here starts moving by drag */
    private final PadRect moveZoneRegion = new PadRect();
    /**
     * Touch zones that updateLayout derives from the pads. A zone-locked drag must stay inside
     * leftZone, while rightZone and lockZone are the extra move and jump zones, mirrored
     * vertically.
     */
    private final PadRect rightZoneRegion = new PadRect();
    private final PadRect leftZoneRegion = new PadRect();
    private final PadRect jumpZoneRegion = new PadRect();
    private final PadRect lockZoneRegion = new PadRect();

    /** direction lock icon on screen location */
    private final PadRect directionLockIconRegion = new PadRect(0, 0, 80, 80);

    /** some area on screen to switch joystick modes */
    private final PadRect switchZoneRegion = new PadRect();
    /** area on screen to swipe for camera rotation */
    private final PadRect directionLockTouchRegion = new PadRect();

    /**
     * Created in both constructors; its double-tap handler only logs.
     */
    final GestureDetector.OnGestureListener gestureListener;
	final Level game;
	/** game controls to fill with input from us */
	final PlayerController controls;

    /**
     * Fixed from preferences at construction, unlike handedness, sensitivity and zone locking,
     * which updateLayout rereads each time.
     */
    private final boolean jumpPadEnabled;
    private final boolean modeSwitchEnabled;

    /** pixels density */
    private final float density;

    /**
     * Screen size; updateLayout replaces it with the frame buffer's size whenever a buffer is
     * given.
     */
    private int width, height;
    /**
     * Pad margins in pixels: 16dp rounded, raised to a twentieth of the screen dimension when pads
     * are hidden.
     */
    final int marginX, marginY;
	/** true if the screen is narrower than 800 pixels. */
	final boolean smallScreen;
	/** device down-scaling. 1 if no need to scale. */
	final float downScaleRatio;
	/** if we apply up-scaling to the pads for small density devices. */
	final boolean upScaled;
	/** device up-scale effect (for use after down-scaling) */
	final float upScaleRatio;
	/**
	 * Horizontal swipe distance in pixels needed to turn the camera: 50dp rounded, e.g. 100 at
	 * density 2.
	 */
	private final int swipeThreshold;
	/**
	 * How far the inner pad image shifts toward a held direction: 50 px times the down-scale
	 * ratio.
	 */
	private final int innerPadOffset;
	/**
	 * Only drawing checks this, so the move and jump zones still react to touches when the pads
	 * are hidden.
	 */
	private final boolean hidePads;

	private boolean rightHanded = false;
	/** true to enable the additional jump and move zones. */
	private boolean zoneLocked = true;
    /**
     * Set for a move that starts in the extra move zone. Until the finger reaches dragZoneRegion,
     * the drag origin follows it and no movement is applied.
     */
    private boolean awaitingCentre = false;

    // control mode, see MODE_ and nextControlMode().
	/** direction lock mode. */
    private int controlMode = MODE_8WAY;

    static {
    	// Runs once when the class is loaded. Each of the eight images is decoded and added first,
    	// and pack is called only after all of them are in.
    	atlas =  new TextureAtlas();

    	jumpPadTexture = atlas.add(BitmapFactory.decodeStream(ResourceLoader.openResource("/images/gui/jump_pad.png")));
        movePadInnerTexture = atlas.add(BitmapFactory.decodeStream(ResourceLoader.openResource("/images/gui/move_pad_inner.png")));
    	moveOuterFreeTexture = atlas.add(BitmapFactory.decodeStream(ResourceLoader.openResource("/images/gui/move_pad_outer_free.png")));
    	moveOuterStraightTexture = atlas.add(BitmapFactory.decodeStream(ResourceLoader.openResource("/images/gui/move_pad_outer_straight.png")));
    	moveOuterDiagonalTexture = atlas.add(BitmapFactory.decodeStream(ResourceLoader.openResource("/images/gui/move_pad_outer_diagonal.png")));
    	directionLockFreeTexture = atlas.add(BitmapFactory.decodeStream(ResourceLoader.openResource("/images/gui/direction_lock_free.png")));
    	directionLockStraightTexture = atlas.add(BitmapFactory.decodeStream(ResourceLoader.openResource("/images/gui/direction_lock_straight.png")));
    	directionLockDiagonalTexture = atlas.add(BitmapFactory.decodeStream(ResourceLoader.openResource("/images/gui/direction_lock_diagonal.png")));
    	atlas.pack(TextureAtlas.DEFAULT_FORMAT, true);

        Log.i("SkyMaze3D", "loaded joystick images");
    }

    /** Dummy constructor */
    JoystickBallController(){
    	// Fixed defaults with no preferences or screen data; updateLayout is not called, so every
    	// region keeps its initial size and position.
    	game = null;
    	controls = null;
    	density = 0;
    	jumpPadEnabled = true;
    	modeSwitchEnabled = true;
    	marginX = 0;
    	marginY = 0;
    	smallScreen = false;
    	downScaleRatio = 1;
    	upScaled = false;
    	upScaleRatio = 1;
    	swipeThreshold = 70;
    	innerPadOffset = 50;
    	hidePads = false;
		gestureListener = new DoubleTapListener(this);
    }

    public JoystickBallController(Jumpy jumpy, Level game, com.peldanex.core.FrameBuffer buffer,  GL10 gl, float scaleFactor, int width, int height) {

    	gestureListener = new DoubleTapListener(this);
        GameOptions prefs = jumpy.getPreferences();
        Log.i("SkyMaze3D", "JoystickBallController initializing density: " + scaleFactor + " , size: " + width + "x" + height + ", layout: " + prefs.getLayout());
        this.width = width;
        this.height = height;
        this.game = game;
        this.controls = game.display;
        this.density = scaleFactor;
		jumpPadEnabled = prefs.isJumpEnabled();
		modeSwitchEnabled = prefs.isDirectionLockEnabled();
        // Screens narrower than 800 px scale the pads down proportionally, e.g. width 480 gives a
        // ratio of 0.6.
        this.smallScreen = width < 800;
        this.downScaleRatio = smallScreen? width / 800f : 1;
        // Densities below 1.5 up-scale the touch zones, e.g. density 1.0 gives a ratio of 1.5.
        this.upScaled = scaleFactor < 1.5f;
        this.upScaleRatio = upScaled? 1.5f / scaleFactor : 1;
		swipeThreshold = (int) (50f * scaleFactor + 0.5f);;
        // e.g. 50 * 0.6 gives 30 px on a 480-wide screen.
        innerPadOffset = (int)(50f * downScaleRatio);
		hidePads = jumpy.isOuya();

		// 16dp rounded to the nearest pixel, e.g. 32 at density 2.
		int margin = (int) (16f * scaleFactor + 0.5f);
		// With pads hidden, a twentieth of each dimension is used when it is larger, e.g. 96 px
		// for a width of 1920.
		if (hidePads) {
			marginX = Math.max(margin, width / 20);
			marginY = Math.max(margin, height / 20);
		} else {
			marginX = margin;
			marginY = margin;
		}

        Log.v("SkyMaze3D", "JoystickBallController downScaleRatio: " + downScaleRatio + ", upScaleRatio: " + upScaleRatio);

        // Scaling happens only when the screen is both small and low-density. Drawn pads shrink by
        // the down-scale ratio, while touch zones take the product, e.g. 0.6 * 1.5 = 0.9, so they
        // stay near full size.
        if (smallScreen && upScaled) {
            jumpPadRegion.scale(downScaleRatio);
            movePadRegion.scale(downScaleRatio);
            moveOuterRegion.scale(downScaleRatio);
            dragZoneRegion.scale(downScaleRatio);
            moveZoneRegion.scale(upScaleRatio * downScaleRatio);
            rightZoneRegion.scale(upScaleRatio * downScaleRatio);
            jumpZoneRegion.scale(upScaleRatio * downScaleRatio);
            lockZoneRegion.scale(upScaleRatio * downScaleRatio);
            directionLockIconRegion.scale(downScaleRatio);
            switchZoneRegion.scale(upScaleRatio * downScaleRatio);
        }

        // Must come last: it reads density, the margins, downScaleRatio and the regions scaled
        // above.
        updateLayout(buffer, gl, prefs);
    }

    /** Recomputes the pads layout from preferences and buffer size. */
    public final void updateLayout(com.peldanex.core.FrameBuffer buffer, GL10 gl, GameOptions prefs) {
		// Sensitivity is clamped to 0..10 and mapped linearly from 48dp (at 0) down to 8dp (at
		// 10); sensitivity 5 gives 8 + 40 * 0.5 = 28dp.
		float deadZone = minDeadZone + (maxDeadZone - minDeadZone) * (1f - Math.max(0, Math.min(10, prefs.getMovePadSensitivity())) / 10f);
		// Converted to pixels and squared: 28dp at density 2 is 56 px, stored as 3136.
		dragThresholdSq = deadZone * deadZone * density * density;
		rightHanded = prefs.getLayout() == Handedness.RIGHT_HANDED;
		zoneLocked = prefs.isCorrectMultiTouch();

		this.gl = gl;
        // layout follows the buffer's size, which may differ from the given size.
        if (buffer != null) {
			if (width != buffer.getWidth() || height != buffer.getHeight()) {
                Log.w("SkyMaze3D", "size differ from buffer's size. size: " + width + "x" + height + ", buffer's: " + buffer.getWidth() + "x" + buffer.getHeight());
            }
            width = buffer.getWidth();
            height = buffer.getHeight();


			// The swipe area spans the full width and the band from a fifth of the height down to
			// seven tenths of it.
			directionLockTouchRegion.width = width;
            directionLockTouchRegion.x = 0;
            directionLockTouchRegion.height = height / 2;
            directionLockTouchRegion.y = height / 5;

			// The move pad sits three margins in from the side edge and two up from the bottom,
			// and the lock icon goes in the top corner on the same side.
			if (rightHanded) {
                // right handed mode
                movePadRegion.setPosition(width - movePadRegion.width - marginX * 3, height - movePadRegion.height - marginY * 2);
                moveOuterRegion.set(movePadRegion);
                dragZoneRegion.setPosition(width - dragZoneRegion.width - marginX * 3, height - dragZoneRegion.height - marginY * 2);
                directionLockIconRegion.setPosition(width - directionLockIconRegion.width - marginX, marginY);
				// With zones locked, the jump pad goes to the opposite top corner.
				if (zoneLocked) {
					jumpPadRegion.setPosition(marginX, marginY);
				} else {
					// Otherwise it sits 46 px (scaled) below the move pad's top, and its x equals
					// the gap between its bottom and the screen bottom.
					jumpPadRegion.y = movePadRegion.y + (int) (46.0F * downScaleRatio);
					int jumpX = height - jumpPadRegion.y - jumpPadRegion.height;
					jumpPadRegion.x = jumpX;
				}
            } else {
                // Left-handed mirror: the move pad is at bottom left and the lock icon at top
                // left.
                movePadRegion.setPosition(marginX * 3, height - movePadRegion.height - marginY * 2);
                moveOuterRegion.set(movePadRegion);
                dragZoneRegion.setPosition(marginX * 3, height - dragZoneRegion.height - marginY * 2);
                directionLockIconRegion.setPosition(marginX, marginY);
				if (zoneLocked) {
					jumpPadRegion.setPosition(width - jumpPadRegion.width - marginX, marginY);
				} else {
					// Mirror of the right-handed case: x is the width minus the distance from the
					// pad's top to the screen bottom.
					jumpPadRegion.y = movePadRegion.y + (int) (46.0F * downScaleRatio);
					int jumpOffset = height - jumpPadRegion.y;
					jumpPadRegion.x = width - jumpOffset;
				}
            }

            // The jump zone is the jump pad grown by one margin and then by a third of that grown
            // width, so touches near the pad still count.
            jumpZoneRegion.set(jumpPadRegion);
            jumpZoneRegion.expand(marginX);
            jumpZoneRegion.expand(jumpZoneRegion.width / 3);
            // Vertical mirror, y' = height - y - h; e.g. height 720, y 32 and h 200 give y' 488.
            lockZoneRegion.set(jumpZoneRegion);
            lockZoneRegion.y = height - lockZoneRegion.y - lockZoneRegion.height;
            // The move zone is the outer pad grown by a third of its width.
            moveZoneRegion.set(moveOuterRegion);
            moveZoneRegion.expand(moveZoneRegion.width / 3);
			// With zones locked, a move zone taller than half the screen is cut to exactly the
			// bottom half; x and width are kept.
			if (zoneLocked && moveZoneRegion.height > height / 2) {
                moveZoneRegion.height = height / 2;
                moveZoneRegion.y = height / 2;
            }
            // The outer pad grown by half its width; a zone-locked drag is ignored while the
            // finger is outside it.
            leftZoneRegion.set(moveOuterRegion);
            leftZoneRegion.expand(moveOuterRegion.width / 2);
            // Mirrored from the move zone after the clamp above, with the same formula as the lock
            // zone.
            rightZoneRegion.set(moveZoneRegion);
            rightZoneRegion.y = height - rightZoneRegion.y - rightZoneRegion.height;
            switchZoneRegion.set(directionLockIconRegion);
            switchZoneRegion.expand(marginX);
        }
    }

    /** Forgets the tracked move and jump pointers. */
    public final void clearPointers() {
        // The swipe pointer is kept and no control flag is changed; releaseAllControls clears the
        // flags.
        movePointerId = -1;
        jumpPointerId = -1;
        awaitingCentre = false;
    }

	/**
	 * Cycle order for controlMode, applied by nextControlMode.
	 */
	private final static int MODE_4WAY = 1, MODE_4WAY_DIAGONAL = 2, MODE_8WAY = 3;

	public final void releaseAllControls() {
		// Clears every movement flag and the jump request at once; pointer ids are left as they
		// are.
		controls.movingRight = controls.movingLeft = controls.movingForward = controls.movingBack = false;
		controls.jumpRequested = false;
	}

	final boolean onKeyDown(int keyCode, KeyEvent event) {
		return handleKey(keyCode, true, event.getRepeatCount());
	}

	final boolean onKeyUp(int keyCode, KeyEvent event) {
		return handleKey(keyCode, false, event.getRepeatCount());
	}

	/**
	 * Returns true only for a consumed key press. X or Y cycles the mode when switching is
	 * enabled, and key codes 102 and 103 turn the camera once per press because repeats are
	 * ignored. Key-ups always return false.
	 */
	private boolean handleKey(int keyCode, boolean down, int repeatCount) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BUTTON_X:
			case KeyEvent.KEYCODE_BUTTON_Y:
				if (down && modeSwitchEnabled) {
					controlMode = nextControlMode(controlMode);
					return true;
				}
				break;
			case 102:
				if (down && repeatCount == 0) {
					this.game.camera.turnCounterClockwise();
					return true;
				}
				break;
			case 103:
				if (down && repeatCount == 0) {
					this.game.camera.turnClockwise();
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	final void onJoystickInput(com.ixrilia.controller.event.JoystickEvent event) {
		int x = event.getX();
        // Y is negated so that up is positive, matching the drag vector in onTouchEvent.
        int y = -event.getY();
		applyJoystickVector(x, y);
	}

	final void applyJoystickVector(int x, int y) {
		// 7225 is 85 squared: a stick vector shorter than 85 counts as centred and stops all
		// movement.
		if(x * x + y * y < 7225) {
			this.controls.movingRight = false;
			this.controls.movingLeft = false;
			this.controls.movingForward = false;
			this.controls.movingBack = false;
		} else {
			// Angle measured from +y toward +x, so straight up gives 0 and straight right gives
			// pi/2; flags are reset first so only the new direction stays set.
			float angle = (float)Math.atan2(x, y);
			this.controls.movingRight = false;
			this.controls.movingLeft = false;
			this.controls.movingForward = false;
			this.controls.movingBack = false;
			// The case values 1 to 3 are MODE_4WAY, MODE_4WAY_DIAGONAL and MODE_8WAY.
			switch(this.controlMode) {
				case 1:
					this.applyFourWay(angle, x, y);
					return;
				case 2:
					this.applyFourWayDiagonal(angle, x, y);
					return;
				case 3:
					this.applyEightWay(angle, x, y);
					return;
				default:
			}
		}
	}

	final void updateTriggers(float leftTrigger, float rightTrigger) {
		// Jump is held while either analog trigger is pressed more than halfway, and clears once
		// both drop to 0.5 or below.
		this.controls.jumpRequested = leftTrigger > 0.5F || rightTrigger > 0.5F;
	}

	final void pressButton(int button) {
		// Buttons 1 to 4 each set one movement flag, 5 and 6 request a jump, 7 turns the camera
		// once, and other numbers do nothing. A flag stays set until releaseButton gets the same
		// number.
		switch(button) {
			case 1:
				this.controls.movingRight = true;
				return;
			case 2:
				this.controls.movingLeft = true;
				return;
			case 3:
				this.controls.movingForward = true;
				return;
			case 4:
				this.controls.movingBack = true;
				return;
			case 5:
			case 6:
				this.controls.jumpRequested = true;
				return;
			case 7:
				this.game.camera.turnCounterClockwise();
			default:
		}
	}

	final void releaseButton(int button) {
		// Button 7 has no release case, because pressing it only turns the camera and sets no
		// flag.
		switch(button) {
			case 1:
				this.controls.movingRight = false;
				return;
			case 2:
				this.controls.movingLeft = false;
				return;
			case 3:
				this.controls.movingForward = false;
				return;
			case 4:
				this.controls.movingBack = false;
				return;
			case 5:
			case 6:
				this.controls.jumpRequested = false;
				return;
			default:
		}
	}

    /**
     * Returns true when the controller used the event; it tracks the pointers by id across the
     * down, move and up actions.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        lastEvent = null;
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN: {
				// A first finger is routed with zoneOnly true, so the mirrored extra zones only
				// accept a second finger.
				int pointerId = event.getPointerId(0);
				int x = (int) event.getX();
				int y = (int) event.getY();
				return onTouchDown(x, y, pointerId, true);
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				int x, y, pointerId;
				// Index of the pointer that changed, taken from the action bits.
				int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				x = (int) event.getX(index);
				y = (int) event.getY(index);
				pointerId = event.getPointerId(index);
				return onTouchDown(x, y, pointerId, false);
			}
			case MotionEvent.ACTION_UP: {
				// The release is decided by pointer id alone.
				float x = event.getX();
				float y = event.getY();
				return onTouchUp(event.getPointerId(0));
			}
			case MotionEvent.ACTION_POINTER_UP: {
				int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				float x = event.getX(index);
				float y = event.getY(index);
				return onTouchUp(event.getPointerId(index));
			}
			case MotionEvent.ACTION_MOVE: {
				// Only one role is served per move event, and an active move pointer takes
				// precedence over a swipe pointer.
				if (movePointerId != -1) {
					int pointerIndex = event.findPointerIndex(movePointerId);
					float x = event.getX(pointerIndex);
					float y = event.getY(pointerIndex);

					// A pending extra-zone pointer consumes the event without moving until it
					// enters the drag zone; that point then becomes the drag origin.
					if (awaitingCentre) {
						touchDownX = (int) x;
						touchDownY = (int) y;
						if (dragZoneRegion.contains(touchDownX, touchDownY)) {
							awaitingCentre = false;
						} else {
							return true;
						}
					}

					// With zones locked, the event is consumed and the flags are left as they were
					// while the finger is outside the left zone or over the extra move, lock or
					// jump zones.
					if (zoneLocked) {
						int x1 = (int)x, y1 = (int)y;
						if (!leftZoneRegion.contains(x1, y1) || rightZoneRegion.contains(x1, y1) || lockZoneRegion.contains(x1, y1) || jumpZoneRegion.contains(x1, y1)) {
							return true;
						}
					}

					// using diff from initial pointer down as a vector.
					float dx = x - touchDownX;
					// screen Y axis points down, so it is inverted here.
					float dy = touchDownY - y;
					// really move only if out of dead zone.
					if (dx * dx + dy * dy < dragThresholdSq) {
						controls.movingLeft = controls.movingRight = controls.movingForward = controls.movingBack = false;
					} else {
						// Example: a drag straight up gives dx 0 and dy > 0, so a = 0, which sets
						// movingRight in 4-way and 8-way mode.
						float a = (float) Math.atan2(dx, dy);
						controls.movingLeft = controls.movingRight = controls.movingForward = controls.movingBack = false;
						switch (controlMode) {
							case MODE_4WAY:
								applyFourWay(a, dx, dy);
								return true;
							case MODE_4WAY_DIAGONAL:
								applyFourWayDiagonal(a, dx, dy);
								return true;
							case MODE_8WAY:
								applyEightWay(a, dx, dy);
								return true;
						}
					}
					return true;
				} else if (lockPointerId != -1) {
					// lockPointerId tracks a swipe for camera rotation.
					float x = event.getX(event.findPointerIndex(lockPointerId));
					float dx = x - lockDownX;
					// Only horizontal distance counts; with a threshold of 100, a finger moved 120
					// px left turns the camera counter-clockwise once.
					if (Math.abs(dx) > swipeThreshold) {
						if (dx < 0) {
							game.camera.turnCounterClockwise();
						} else {
							game.camera.turnClockwise();
						}
						// stop tracking, so one swipe rotates once.
						lockPointerId = -1;
					}
					return true;
				}
			}
		}
		// Other actions, and a move with no tracked pointer, return false.
		return false;
    }

	/**
	 * Zones are tested in this order, so where zones overlap the earlier one wins. A new touch in
	 * a zone replaces any pointer that already held that role. Pad touches return true, while a
	 * mode switch or a swipe start returns false.
	 */
	private boolean onTouchDown(int x, int y, int pointerId, boolean zoneOnly) {

        if (jumpPadEnabled && jumpZoneRegion.contains(x, y)) {
			controls.jumpRequested = true;
			jumpPointerId = pointerId;
			return true;
		} else if (zoneLocked && !zoneOnly && lockZoneRegion.contains(x, y)) {
			// additional jump zone
			controls.jumpRequested = true;
			jumpPointerId = pointerId;
			return true;
		} else if (moveZoneRegion.contains(x, y)) {
			// The origin is the touch-down point, so the first vector is measured from where the
			// finger landed.
			touchDownX = x;
			touchDownY = y;
			movePointerId = pointerId;
			return true;
		} else if (zoneLocked && !zoneOnly && rightZoneRegion.contains(x, y)) {
			// additional move zone
			movePointerId = pointerId;
			// No origin is set yet; the first move inside the drag zone supplies it.
			awaitingCentre = true;
			return true;
		} else if (modeSwitchEnabled && switchZoneRegion.contains(x, y)) {
            controlMode = nextControlMode(controlMode);
        } else if (directionLockTouchRegion.contains(x, y)) {
        	// start tracking a swipe for camera rotation.
			lockDownX = x;
			lockPointerId = pointerId;
		}
		return false;
	}

	// diagonal directions are combinations of the non-diagonal ones, which are fully independent.
	private void applyEightWay(float a, float dx, float dy) {
		// 8 directions, diagonals allowed
		int r = Math.round(4.0F * a / 3.1415927F);
		switch (r) {
			case 4:
			case -4:
				controls.movingLeft = true;
				break;
			case 0:
				controls.movingRight = true;
				break;
			case 2:
				controls.movingBack = true;
				break;
			case -2:
				controls.movingForward = true;
				break;
			case 1:
				controls.movingRight = true;
				controls.movingBack = true;
				break;
			case 3:
				controls.movingLeft = true;
				controls.movingBack = true;
				break;
			case -1:
				controls.movingRight = true;
				controls.movingForward = true;
				break;
			case -3:
				controls.movingLeft = true;
				controls.movingForward = true;
				break;
			default:
				Log.w("SkyMaze3D", "BalLController: dx: " + dx + ", dy: " + dy + ", a:" + a + ", r: " + r);
				assert false : "dx: " + dx + ", dy: " + dy + ", a:" + a + ", r: " + r;
		}
	}

	// operate on whole perpendicular directions only
	private void applyFourWay(float a, float dx, float dy){
		// 4 directions total only
		int r = Math.round(2.0F * a / 3.1415927F);
		switch (r) {
			case 2:
			case -2:
				controls.movingLeft = true;
				break;
			case 0:
				controls.movingRight = true;
				break;
			case 1:
				controls.movingBack = true;
				break;
			case -1:
				controls.movingForward = true;
				break;
			default:
				Log.w("SkyMaze3D", "BalLController: dx: " + dx + ", dy: " + dy + ", a:" + a + ", r: " + r);
				assert false : "dx: " + dx + ", dy: " + dy + ", a:" + a + ", r: " + r;
		}
	}

	// operate on perpendicular directions with 45 degree shift
	private void applyFourWayDiagonal(float a, float dx, float dy){
		// 4 directions total only
		int r = Math.round((0.7853982F + a) * 2.0F / 3.1415927F);
		switch (r) {
			case 2:
			case -2:
				controls.movingLeft = true;
				controls.movingBack = true;
				break;
			case 3:
			case -1:
				controls.movingLeft = true;
				controls.movingForward = true;
				break;
			case 1:
				controls.movingRight = true;
				controls.movingBack = true;
				break;
			case 0:
				controls.movingRight = true;
				controls.movingForward = true;
				break;
			default:
				Log.w("SkyMaze3D", "BalLController: dx: " + dx + ", dy: " + dy + ", a:" + a + ", r: " + r);
				assert false : "dx: " + dx + ", dy: " + dy + ", a:" + a + ", r: " + r;
		}
	}

	/** @see #MODE_4WAY ... */
	private static int nextControlMode(int controlMode) {
		// Cycles 4-way, diagonal 4-way, 8-way and back to 4-way; any other value throws, so
		// controlMode must stay one of the three.
		switch (controlMode) {
			case MODE_4WAY:
				return MODE_4WAY_DIAGONAL;
			case MODE_4WAY_DIAGONAL:
				return MODE_8WAY;
			case MODE_8WAY:
				// loop back
				return MODE_4WAY;
			default:
				throw new AssertionError(controlMode);
		}
	}

	private boolean onTouchUp(int pointerId) {
		// Releasing the move pointer calls controls.clearInput, while releasing the jump pointer
		// clears only the jump request. Returns false for a pointer that holds no role.
		if (pointerId == movePointerId) {
			movePointerId = -1;
			awaitingCentre = false;
			controls.clearInput();
		} else if (pointerId == jumpPointerId) {
			jumpPointerId = -1;
			controls.jumpRequested = false;
		} else if (pointerId == lockPointerId) {
			lockPointerId = -1;
		} else {
			return false;
		}
		return true;
	}

	public final void draw (com.peldanex.core.FrameBuffer buffer) {
        // The inner pad shifts up for right and down for left along y, and right for back and left
        // for forward along x; opposite flags cancel out.
        int offsetX = 0;
        int offsetY = 0;
        if(this.controls.movingRight) {
            offsetY = 0 - this.innerPadOffset;
        }
        if(this.controls.movingLeft) {
            offsetY += this.innerPadOffset;
        }
        if(this.controls.movingBack) {
            offsetX = 0 + this.innerPadOffset;
        }
        if(this.controls.movingForward) {
            offsetX -= this.innerPadOffset;
        }

        int moveOuterTexture;
        int directionLockTexture;
        boolean showDirectionLockPad = this.modeSwitchEnabled;
        // The outer pad and lock icon textures follow controlMode: straight for 4-way, diagonal
        // for diagonal 4-way, free for 8-way.
        switch(this.controlMode) {
            case 1:
                directionLockTexture = directionLockStraightTexture;
                moveOuterTexture = moveOuterStraightTexture;
                break;
            case 2:
                directionLockTexture = directionLockDiagonalTexture;
                moveOuterTexture = moveOuterDiagonalTexture;
                break;
            case 3:
                directionLockTexture = directionLockFreeTexture;
                moveOuterTexture = moveOuterFreeTexture;
                break;
            default:
                directionLockTexture = moveOuterTexture = -1;
        }
        // Small screens pass the region sizes so that the scaled rectangles take effect; larger
        // screens use the draw calls without an explicit size.
        if (smallScreen) {
            if (!hidePads) {
                if (jumpPadEnabled) {
                    atlas.draw(buffer, jumpPadTexture, jumpPadRegion.x, jumpPadRegion.y, jumpPadRegion.width, jumpPadRegion.height, 1000, com.peldanex.core.Color.WHITE);
                }
                atlas.draw(buffer, moveOuterTexture, moveOuterRegion.x, moveOuterRegion.y, moveOuterRegion.width, moveOuterRegion.height, 1000, com.peldanex.core.Color.WHITE);
                atlas.draw(buffer, movePadInnerTexture, movePadRegion.x + offsetX, movePadRegion.y + offsetY, movePadRegion.width, movePadRegion.height, 1000, com.peldanex.core.Color.WHITE);
            }
            // The lock icon depends only on modeSwitchEnabled, so it is drawn even when the pads
            // are hidden.
            if(showDirectionLockPad) {
                atlas.draw(buffer, directionLockTexture, directionLockIconRegion.x, directionLockIconRegion.y, directionLockIconRegion.width, directionLockIconRegion.height, 1000, com.peldanex.core.Color.WHITE);
            }
        } else {
            if (!hidePads) {
                if (jumpPadEnabled) {
                    atlas.draw(buffer, jumpPadTexture, jumpPadRegion.x, jumpPadRegion.y, com.peldanex.core.Color.WHITE);
                }
                atlas.draw(buffer, moveOuterTexture, moveOuterRegion.x, moveOuterRegion.y, com.peldanex.core.Color.WHITE);
                atlas.draw(buffer, movePadInnerTexture, movePadRegion.x + offsetX, movePadRegion.y + offsetY, com.peldanex.core.Color.WHITE);
            }
            if(showDirectionLockPad) {
                atlas.draw(buffer, directionLockTexture, directionLockIconRegion.x, directionLockIconRegion.y);
            }
        }
	}

}
