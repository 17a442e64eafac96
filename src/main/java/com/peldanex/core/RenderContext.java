package com.peldanex.core;

/** Per-object render options. */
final class RenderContext {
	boolean processMeshes;
	/**
	 * Both fields default to false and 0 until set.
	 */
	int sortOffset;
}
