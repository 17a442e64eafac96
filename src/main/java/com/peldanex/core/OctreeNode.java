package com.peldanex.core;

/** A node of an Octree, by its id. */
final class OctreeNode {

	/**
	 * The id is fixed at construction, and getId returns it unchanged.
	 */
	private final int id;

	OctreeNode(int id) {
		this.id = id;
	}

	final int getId() {
		return id;
	}
}
