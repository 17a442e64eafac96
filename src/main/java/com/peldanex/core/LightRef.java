package com.peldanex.core;

/** A node of an Octree, by its id. */
final class LightRef {

	private final int id;

	LightRef(int id) {
		this.id = id;
	}

	final int getId() {
		return id;
	}
}
