package raft.jumpy;

import com.peldanex.core.SceneManager;
import com.peldanex.core.Vector3;

/**
 * Camera controller class.
 * <p>
 * The camera faces one of four directions and follows the player. Changing
 * the direction informs the display controller. At the start of a level the
 * camera may play a tween around the level.
 */
public final class Camera {
	/* all directions in turning order */
	private static final Direction[] directions = Direction.values();

	/** Center of level */
	private static final Vector3 offset = new Vector3();

	/** Direction the camera is facing */
	private Direction direction = Direction.NORTH;

	private final SceneManager scene;

	/** Display controller which we need for coordinate information */
	private final PlayerController display;

	/** Current transformation */
	private Tween tween;

	/** Offset from the player, wanted position and smoothed position */
	private final Vector3 lookOffset = new Vector3(),
		  smoothed = new Vector3(), lookTarget = new Vector3();

	/**
	 * Constructor, links this camera with the scene and the level's display
	 * controller and sets it up.
	 * 
	 * @param scene			Scene whose camera is moved
	 * @param level			Level the camera belongs to
	 * @param direction		Level's initial direction, may be null
	 */
	public Camera(SceneManager scene, Level level, Direction direction) {
		super();
		this.scene = scene; 
		this.display = level.display;
		if (direction != null) {
			/* let setDirection do the work to update the display */
			setDirection(direction);
		}
		// The orbit centre is the middle of the board, two units below the mid height; a 10 by 6
		// board gives x 5 and z 3.
		if (Settings.enabled) {
			/* calculate center offset */
			offset.x = ((float) level.board.width) / 2.0f;
			offset.z = ((float) level.board.height) / 2.0f;
			offset.y = ((float) (level.maxHeight + level.minHeight))
				/ 2.0f - 2.0f;
			/* calculate maximum distance to center */
			final float distance = Math.max(level.board.width,
					  level.board.height) * 3 / 2;
			if (level.board.introRotationHeight != null) {
				offset.y = level.board.introRotationHeight.floatValue();
			}
			final float rotation = (level.board.introRotationRadius != null)
				  ? level.board.introRotationRadius.floatValue() : distance;
			tween = new OrbitPath(offset, rotation);
		}
	}

	/* sets the facing, controls display to update all the tiles and items */
	private void setDirection(final Direction direction) {
		// Only a real change notifies the display, so repeated turns to the same facing cost
		// nothing.
		if (this.direction != direction) {
			this.direction = direction;
			display.setFacing(direction);
		}
	}

	/** turns the camera right (clockwise) */
	public final void turnClockwise() {
		// Turning relies on the enum order NORTH, EAST, SOUTH, WEST being clockwise.
		int i = this.direction.ordinal() + 1;
		if (i == directions.length) {
			i = 0;
		}
		setDirection(directions[i]);
	}

	/** turns the camera left (anticlockwise) */
	public final void turnCounterClockwise() {
		int i = this.direction.ordinal() - 1;
		if (i < 0) {
			i = directions.length - 1;
		}
		setDirection(directions[i]);
	}

	/** cancels any current transition */
	public final void cancelTween() {
		tween = null;
	}

	/** returns whether the camera is currently moving, or transitioning */
	public final boolean isTweening() {
		return tween != null;
	}

	/** call this method to move the camera one frame forward */
	public final void update() {
		final com.peldanex.core.Camera untyped = scene.getCamera();
		/* check tween state and handle difference */
		if (tween != null) {
			// Advances the tween by a fixed step of 16 ms per frame.
			untyped.setPosition(tween.step(0.016f));
			untyped.lookAt(offset);
			if (!tween.isRunning()) {
				tween = null;
			}
		} else {
			/* offset of the camera from the player for the current facing */
			switch (direction) {
				case NORTH:
					lookOffset.set(0.0f, Settings.cameraHeight,
						  -Settings.cameraDistance);
					break;
				case SOUTH:
					lookOffset.set(0.0f, Settings.cameraHeight,
						  Settings.cameraDistance);
					break;
				case WEST:
					lookOffset.set(Settings.cameraDistance, Settings.cameraHeight,
						  0.0f);
					break;
				case EAST:
					lookOffset.set(-Settings.cameraDistance, Settings.cameraHeight,
						  0.0f);
					break;
				default:
					throw new AssertionError(direction);
			}
			// Writes the player position into the shared offset vector, replacing the orbit
			// centre.
			final Vector3 playerPosition = display.writePosition(offset);
			smoothed.set(playerPosition);
			smoothed.add(lookOffset);
			final Vector3 last = untyped.writePosition(lookTarget);
			/* move the camera 9% of the way towards its wanted position */
			lookTarget.set(last.x * 0.91f + smoothed.x * 0.09f,
				  last.y * 0.91f + smoothed.y * 0.09f,
				  last.z * 0.91f + smoothed.z * 0.09f);
			untyped.setPosition(lookTarget);
			untyped.lookAt(playerPosition);
		}
	}
}
