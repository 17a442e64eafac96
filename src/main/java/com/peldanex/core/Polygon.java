package com.peldanex.core;

/**
 * One polygon of a built object, as the visibility list holds it.
 */
final class Polygon {

	/** the polygon's index in the mesh */
	final int index;

	Polygon(int index) {
		this.index = index;
	}

	final int getId() {
		return index;
	}

	/** Objects draw in one layer. */
	final int getLayer() {
		// Every polygon reports layer 1, whatever its index.
		return 1;
	}

	/** @return the octree node, -1 without an octree */
	final int getNodeId() {
		// This is always -1, because no object of the game gets an octree.
		return -1;
	}

	/** Uploading changed polygon data is the renderer's part; the stand-in renderer has none. */
	final void load() {
	}
}
