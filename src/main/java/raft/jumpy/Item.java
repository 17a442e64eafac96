package raft.jumpy;

/**
 * Represents a collectable item tile.
 */
public final class Item extends Element {
	/** Type of the item */
	public final int type;

	/** Boundaries used for collision checks */
	final float upperBound, lowerBound;

	/** Whether the item blocks the player and whether it is collected on touch */
	public final boolean blocking, collectable;

	/** Running number of the item within the level */
	transient int index;

	final float anchorX, anchorY;

	/**
	 * Whether the item is still shown.
	 */
	transient boolean visible;

	/**
	 * Number of times the item was bumped into from below.
	 * @see {@link #visible}
	 */
	transient int hitCount = 0;

	/**
	 * Gives you a number of points when you collect this item.
	 * 
	 * @see {@link #collectable}
	 */
	public final int points;

	/**
	 * Types 1, 2 and 4 are accepted; any other type throws.
	 */
	public Item(final int type, final short x, final short z, final short y) {
		super(2, x, z, y);
		this.type = type;
		switch (this.type) {
			case 1:
				// Non-blocking items use one value for both bounds, 0.36 below the grid height.
				this.upperBound = y - 0.36f;
				this.lowerBound = y - 0.36f;
				this.blocking = false;
				this.collectable = true;
				this.anchorX = 0.1f;
				this.anchorY = 0.1f;
				this.points = 10;
				break;
			case 2:
				this.upperBound = y - 0.36f;
				this.lowerBound = y - 0.36f;
				this.blocking = false;
				this.collectable = true;
				this.anchorX = 0.1f;
				this.anchorY = 0.1f;
				this.points = 50;
				break;
			case 4:
				// A blocking item spans a quarter unit from half a unit below its grid height; y 3
				// gives 2.5 and 2.75.
				this.upperBound = y - 0.5f;
				this.lowerBound = this.upperBound + 0.25f;
				this.anchorX = 0.5f;
				this.anchorY = 0.5f;
				this.blocking = true;
				this.collectable = false;
				this.points = 30;
				break;
			default:
				throw new AssertionError();
		}
	}

	/** Gets the upper bound */
	@Override
	public final float getUpperBound() {
		return upperBound;
	}

	/** Gets the lower bound */
	@Override
	public final float getLowerBound() {
		return lowerBound;
	}

	public final boolean isAbove(final float y) {
		// Compares with lowerBound, which for type 4 is above upperBound.
		return y > lowerBound;
	}

	public final boolean isBelow(final float y) {
		return y < upperBound;
	}

	public final float getDampingX() {
		return anchorX;
	}

	public final float getDampingY() {
		return anchorY;
	}

	/** @see {@link #visible} */
	public final boolean isVisible() {
		return visible;
	}

	/** @see {@link #index} */
	public final int getIndex() {
		return this.index;
	}

	@Override
	public final String toString() {
		return "Item " + type + " (" + x + "," + z + ") @ " + y;
	}
}
