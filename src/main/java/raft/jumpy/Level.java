package raft.jumpy;

import com.peldanex.core.SceneManager;
import com.peldanex.core.Vector3;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Maps the game onscreen and informs the display controller of any movement.
 * Calls tile's events when you touch them, etc.
 */
public class Level {
	private int lives = 3;

	/* handy way of finding the start tile easily e.g. on reset */
	private final Tile start;

	/* solid tiles, end tiles and teleport tiles */
	private final Tile[] tiles, endTiles, teleportTiles;
	Tile currentTile;

	private int remainingItems, collectedItems;

	private final Random random = new Random();

	private int teleportTimer = 0;

	/** Unused work vector */
	private Vector3 scratch = new Vector3();

	/** Scene of this level */
	public final SceneManager scene;

	/** Controller of the player's figure */
	public final PlayerController display;

	/** Camera controller of this level */
	public final Camera camera;

	/**
	 * Set to true when the player has to be reset to the start position,
	 * e.g. after losing a life.
	 */
	private boolean needsReset;

	/** Score results */
	public final LevelResult result;

	/** Tile the player is moved to on the next update */
	private Tile newFacing;

	/** Whether the level was completed or failed */
	private boolean completed, failed;

	/** Elapsed gameplay time */
	private int elapsed;

	/** Number of items in this level */
	private final int itemCount;

	/** Current level attributes */
	public final Board board;

	/* height above the highest tile, highest and lowest tile height */
	public final float topHeight, maxHeight, minHeight;

	/* ten units above the top height */
	public final float fallHeight;

	public Level(final Board board) {
		super();
		this.board = board;
		this.result = new LevelResult();
		final List list = board.getTilesByType(4);
		this.endTiles = (Tile[]) list.toArray(new Tile[0]);
		this.teleportTiles = (Tile[]) board.getTilesByType(64).toArray(
			  new Tile[0]);
		if (endTiles.length == 0) {
			throw new IllegalArgumentException("no end tiles");
		}
		// Teleporting needs a second tile to go to; with only one, teleportTo would loop forever.
		if (teleportTiles.length == 1) {
			throw new IllegalArgumentException("there is exactly one teleport tile");
		}
		this.scene = new SceneManager();
		scene.setAmbientLight(210, 210, 180);
		// Height extremes are taken over every tile, solid or not.
		int maxTop = Integer.MIN_VALUE;
		float maxHeightV = -Float.MAX_VALUE, minHeightV = Float.MAX_VALUE;
		Tile start = null;
		final List collidables = new LinkedList();
		int i = 0, ii = 0;
		int x, y;
		int itemCount = 0;
		for (x = 0; x < board.width; ++x) {
			for (y = 0; y < board.height; ++y) {
				final Tile[] tiles;
				if ((tiles = board.getTiles(x, y)) != null) {
					for (final Tile created : tiles) {
						if (created == null) {
							continue;
						}
						created.game = this;
						/* solid tiles get updated every frame */
						if (created.solid) {
							collidables.add(created);
						}
						if (created.type == 2) {
							if (start != null) {
								throw new IllegalArgumentException(
									  "multiple start tiles");
							}
							start = created;
						}
						if (created.y > maxTop) {
							maxTop = created.y;
						}
						if (created.y > maxHeightV) {
							maxHeightV = created.y;
						}
						if (created.y < minHeightV) {
							minHeightV = created.y;
						}
						// Tiles and items get running indices in column-major order, x outer and y
						// inner.
						created.index = i++;
						created.enabled = true;
						created.open = true;
					} /* for Tile */
				}
				final Item[] items;
				if ((items = board.getItems(x, y)) != null) {
					for (final Item item : items) {
						if (item == null) {
							continue;
						}
						item.index = ii++;
						item.visible = true;
						++itemCount;
					} /* for Item */
				}
			} /* for dy */
		} /* for dx */
		if (start == null) {
			throw new IllegalArgumentException("no start tile");
		}
		this.start = start;
		this.tiles = (Tile[]) collidables.toArray(new Tile[0]);
		this.itemCount = itemCount;
		// End tiles stay closed until every special item is collected; with none they open at
		// once.
		this.remainingItems = board.getSpecialItems().size();
		this.allCollected = remainingItems == 0;
		for (final Tile t : endTiles) {
			t.open = remainingItems == 0;
		}
		// Top height is half a unit above the highest tile, and fall height ten units above that.
		this.topHeight = (float) maxTop + 0.5f;
		this.fallHeight = topHeight + 10;
		this.maxHeight = maxHeightV;
		this.minHeight = minHeightV;
		this.display = new PlayerController(this);
		display.respawnAt(start);
		// The camera needs display set first, since setDirection may call it.
		this.camera = new Camera(this.scene, this, board.direction);
		/* initial camera position relative to the start tile */
		scene.getCamera().setPositionXYZ(start.x, start.y - 10, start.z - 50);
	}

	/** Gets the number of lives left */
	public final int getLives() {
		return lives;
	}

	/** Returns gameplay time in milliseconds */
	public final int getElapsed() {
		return elapsed;
	}

	/** Returns true if level successfully completed */
	public final boolean isCompleted() {
		return completed;
	}

	/** Returns whether player has lost the level */
	public final boolean isFailed() {
		return failed;
	}

	/** Whether all special items have been collected */
	private boolean allCollected;

	/** Returns whether all items where collected in this level. */
	public final boolean isAllCollected() {
		return allCollected;
	}

	private GameListener listener;

	/**
	 * Sets the listener informed about level events.
	 * 
	 * @param listener	Game listener
	 */
	public final void setListener(final GameListener listener) {
		this.listener = listener;
	}

	/**
	 * Performs any logic function. Updates the position of things. This is
	 * a facade method that delegates to {@link PlayerController#update(Level)}
	 * and {@link Camera#update()}.
	 */
	public final void update() {
		try {
			/* respawn at the start tile after a lost life */
			if (needsReset) {
				display.reset();
				display.respawnAt(start);
				needsReset = false;
			}
			for (final Tile t : tiles) {
				t.updateState();
			}
			display.update(this);
			camera.update();
			/* pending move to another tile */
			if (newFacing != null) {
				display.respawnAt(newFacing);
				newFacing = null;
			}
			if (!camera.isTweening()) {
				// Time is counted in fixed 16 ms frames and stands still while the camera tweens.
				elapsed += 16;
			}
		} finally {
		}
		// After a teleport all teleport tiles stay closed for 248 updates, about four seconds at
		// 16 ms.
		if (teleportTimer > 0) {
			--teleportTimer;
			if (teleportTimer <= 0) {
				/* enable again */
				for (final Tile r : teleportTiles) {
					r.open = true;
				}
			}
		}
	}

	/** Returns the current tile */
	public final Tile getCurrentTile() {
		return currentTile;
	}

	/** Changes the player's tile */
	final void setCurrentTile(final Tile currentTile) {
		if (currentTile == this.currentTile) {
			return;
		}
		if (currentTile != null) {
			switch (currentTile.type) {
				case 128:
					// On a type 128 tile the target height is 25 while open, else 10.
					display.setTargetHeight((currentTile.open) ? 25 : 10);
					break;
				default: 
					display.setTargetHeight(10);
			}
		}
		this.currentTile = currentTile;
	}

	/** Handles the player touching a tile or an item */
	final void handleEvent(final Element interacted,
		  final boolean fromAbove) {
		switch (interacted.kind) {
			case 1: {
					final Tile t = (Tile) interacted;
					switch (t.type) {
						case 4:
							if (fromAbove && !completed && t.open) {
								assert !completed : "already completed";
								/* condition for winning game */
								completed = true;
								/* calculate score */
								result.bonus += 250;
								/* all items bonus */
								if (itemCount > 0 && collectedItems == itemCount) {
									result.bonus += 100;
								}
								/* time left bonus */
								if (elapsed < board.expectedTime * 1000) {
									result.timeBonus += (board.expectedTime - (elapsed
										  / 1000)) * 5;
								}
								if (listener != null) {
									listener.onComplete();
								}
							}
							break;
						case 16:
							if (fromAbove && t.open) {
								t.open = false;
							}
							break;
						case 8:
							if (fromAbove) {
								display.launch();
							}
							break;
						case 32:
							display.startJump();
							break;
						case 64:
							if (fromAbove && teleportTimer <= 0) {
								teleportTo(t);
								teleportTimer = 248;
							}
							break;
						case 256:
							if (t.open) {
								display.startJump();
							}
							break;
					}
				}
				break;
			case 2: {
					final Item t = (Item) interacted;
					assert t.blocking;
					assert t.visible;
					switch (t.type) {
						case 4:
							if (!fromAbove) {
								// Blocking items are collected after the third bump from below.
								if (++t.hitCount >= 3) {
									t.visible = false;
									result.itemPoints += t.points;
									++collectedItems;
								}
							}
							break;
					}
				}
				break;
			default:
				throw new AssertionError(interacted.kind);
		}
	}

	/* picks any teleport tile at random except for the one you're on */
	private void teleportTo(final Tile currentTile) {
		Tile teleportTo = currentTile;
		// Redraws until another tile is picked; this needs at least two teleport tiles.
		while (teleportTo == currentTile) {
			teleportTo = teleportTiles[random.nextInt(teleportTiles.length)];
		}
		display.enterTile(teleportTo);
		for (final Tile r : teleportTiles) {
			r.open = false;
		}
	}

	/** Takes one life from the player */
	final void loseLife() {
		--lives;
		if (listener != null) {
			listener.onLifeLost();
		}
		// Both paths schedule a respawn; only the last life also marks the level failed.
		if (lives > 0) {
			needsReset = true;
		} else {
			needsReset = true;
			failed = true;
			if (listener != null) {
				listener.onGameOver();
			}
		}
	}

	final void collectItem(final Item item) {
		// Touching a hidden item is ignored.
		if (!item.visible) {
			assert false : "item not visible: " + item;
			return;
		}
		if (item.collectable) {
			item.visible = false;
			result.itemPoints += item.points;
			++collectedItems;
		}
		switch (item.type) {
			case 2:
				// Each type 2 item counts down the special items; the last one opens the end
				// tiles.
				--remainingItems;
				if (remainingItems == 0) {
					allCollected = true;
					for (final Tile d : endTiles) {
						d.open = true;
					}
				}
				break;
		}
	}
}
