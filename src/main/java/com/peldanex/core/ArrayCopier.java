package com.peldanex.core;

/**
 * ArrayCopier - hands the float array to the vertex buffer's own setter.
 */
final class ArrayCopier implements BufferFiller {

	@Override
	public final void fillBuffer(float[] src, VertexBuffer dest) {
		// The vertex buffer handles the array through its own setter.
		dest.setVertices(src);
	}
	
}
