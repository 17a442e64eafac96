package com.peldanex.core;

/**
 * Spatial subdivision of an object's polygons. No object of the game is given one.
 */
public class Octree {

	boolean renderingEnabled;

	/** @return the number of nodes in the view; without nodes, none */
	int countVisibleNodes(Matrix4 transform, float halfWidth, float halfHeight) {
		// This is always 0, which matches getVisibleNodes returning no nodes.
		return 0;
	}

	OctreeNode[] getVisibleNodes() {
		// Each call returns a new empty array, never null.
		return new OctreeNode[0];
	}
}
