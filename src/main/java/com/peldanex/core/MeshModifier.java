package com.peldanex.core;

/** Changes a mesh each frame; dynamic ones need the object built in static mode. */
class MeshModifier {
	/**
	 * Both flags start false, and nothing in this class sets them.
	 */
	boolean dynamic;
	boolean changed;
}
