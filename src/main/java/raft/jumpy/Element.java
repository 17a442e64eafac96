package raft.jumpy;

import java.io.Serializable;

/**
 * Abstract base class for tiles and items, which are common in their
 * y-axis behaviour.
 */
public abstract class Element implements Serializable {
	/** Kind of element: 1 for tiles, 2 for items */
	public final int kind;

	/** Grid position, y being the height */
	public final short x, z, y;

	/**
	 * Only kinds 1 and 2 are accepted; any other value throws.
	 */
	Element(final int kind, final short x, final short z, final short y) {
		super();
		switch (kind) {
			case 1:
			case 2:
				this.kind = kind;
				break;
			default:
				throw new AssertionError("type: " + kind);
		}
		this.x = x;
		this.z = z;
		this.y = y;
	}

	/** Gets the upper bound */
	public abstract float getUpperBound();

	/** Gets the lower bound */
	public abstract float getLowerBound();
}
