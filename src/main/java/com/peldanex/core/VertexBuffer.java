package com.peldanex.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Vertex data in native memory, as GL reads it. */
final class VertexBuffer {

	FloatBuffer buffer;

	final void setVertices(float[] vertices) {
		// The buffer only grows; a shorter array reuses the existing one.
		if (buffer == null || buffer.capacity() < vertices.length) {
			buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		buffer.clear();
		buffer.put(vertices);
		// flip limits reads to the floats just put.
		buffer.flip();
	}
}
