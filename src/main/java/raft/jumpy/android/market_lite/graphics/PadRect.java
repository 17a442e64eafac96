package raft.jumpy.android.market_lite.graphics;

/**
 * A rectangle on the screen in pixels, y pointing down.
 */
public final class PadRect {

	public int x, y, width, height;

	public PadRect() {
	}

	public PadRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final boolean contains(int px, int py) {
		// Half-open: the right and bottom edges are outside, so width 10 at x 0 holds 0 to 9.
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	/** Scales the size; the position stays. */
	public final void scale(float factor) {
		width = (int) (width * factor);
		// Truncates toward zero: a width of 15 scaled by 0.5 becomes 7.
		height = (int) (height * factor);
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void set(PadRect other) {
		x = other.x;
		y = other.y;
		width = other.width;
		height = other.height;
	}

	/** Grows the rectangle by d on every side. */
	public final void expand(int d) {
		x -= d;
		y -= d;
		// Grows by 2 * d because both opposite sides move; a negative d shrinks the rectangle.
		width += 2 * d;
		height += 2 * d;
	}
}
