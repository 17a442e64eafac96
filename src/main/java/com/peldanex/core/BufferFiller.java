package com.peldanex.core;

/** Copies vertex data into a vertex buffer. */
interface BufferFiller {
	/**
	 * dest is written in place, and nothing is returned.
	 */
	void fillBuffer(float[] src, VertexBuffer dest);
}
