package com.peldanex.core;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The frame buffer. STAND-IN for the GL renderer: it draws nothing. It keeps what callers read
 * back (its size), and records what each frame would show: the clear colour, the objects handed
 * over by SceneManager.draw in drawing order, the labels of the 2D blits (text and images), and
 * the number of frames displayed.
 */
public final class FrameBuffer {

	/** build quality; 2 and above builds every object for speed */
	static int level = 0;

	/** half the size in pixels: the screen centre */
	final int width, height;

	/**
	 * These hold the full size as given. getWidth and getHeight return them, not the halved
	 * fields.
	 */
	final int viewportWidth, viewportHeight;

	private Color clearColor = Color.BLACK;
	/**
	 * A linked set keeps drawing order but drops repeats, so an object handed over twice is
	 * recorded once.
	 */
	private final LinkedHashSet<Object3D> drawn = new LinkedHashSet<Object3D>();
	private final ArrayList<String> blits = new ArrayList<String>();
	private int frameCount;

	public FrameBuffer(GL10 gl, int width, int height) {
		this.viewportWidth = width;
		this.viewportHeight = height;
		// Integer division drops the half pixel for odd sizes, e.g. a width of 481 gives a centre
		// of 240.
		this.width = width / 2;
		this.height = height / 2;
	}

	/** @return the width in pixels */
	public final int getWidth() {
		return viewportWidth;
	}

	/** @return the height in pixels */
	public final int getHeight() {
		return viewportHeight;
	}

	/** Starts a new frame in the given colour. */
	public final void clear(Color color) {
		clearColor = color;
		// Only clear() resets the recordings. display() keeps them, so the getters still read the
		// last frame after it ends.
		drawn.clear();
		blits.clear();
	}

	public final void clearZBuffer() {
	}

	final void draw(VisibilityList list) {
		for (int i = 0; i <= list.size; i++) {
			drawn.add(list.items[i]);
		}
	}

	/** Draws a 2D image or text over the scene, such as the HUD; what is recorded by its label. */
	public final void blit(String label, int x, int y, int width, int height) {
		blits.add(label);
	}

	/** Ends the frame. */
	public final void display() {
		// The count runs across clears, and nothing resets it.
		frameCount++;
	}

	/** Releases the GL surface; the stand-in holds none. */
	public final void detach() {
	}

	/** Stops using GL when the activity stops; the stand-in holds none. */
	public final void stop() {
	}

	public final Color getClearColor() {
		return clearColor;
	}

	/** @return the objects drawn since the last clear, in drawing order */
	public final List<Object3D> getDrawnObjects() {
		// A copy is returned, so callers cannot change the recording.
		return new ArrayList<Object3D>(drawn);
	}

	/** @return the labels of what was blitted since the last clear, in order */
	public final List<String> getBlits() {
		return new ArrayList<String>(blits);
	}

	public final int getFrameCount() {
		return frameCount;
	}
}
