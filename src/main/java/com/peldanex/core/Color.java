package com.peldanex.core;

import java.io.Serializable;

/**
 * An RGB color, each component 0-255.
 */
public final class Color implements Serializable {

	public static final Color BLACK = new Color(0, 0, 0);
	public static final Color WHITE = new Color(255, 255, 255);
	/** Lava, sparks and the burning ball. */
	public static final Color RED = new Color(255, 80, 40);
	/** The open exit's glow. */
	public static final Color GREEN = new Color(80, 255, 80);
	/** The teleporter's glow. */
	public static final Color BLUE = new Color(80, 160, 255);
	/** Default particle tint; each spawn sets its own. */
	public static final Color PARTICLE = new Color(255, 255, 255);

	/**
	 * Components are stored unclamped, and final fields make each Color immutable, so shared
	 * constants such as BLACK cannot be altered by users.
	 */
	private final int red, green, blue;

	public Color() {
		this(0, 0, 0);
	}

	public Color(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public final int getRed() {
		return red;
	}

	public final int getGreen() {
		return green;
	}

	public final int getBlue() {
		return blue;
	}
}
