package com.peldanex.core;

import com.badlogic.gdx.utils.BufferUtils;

/**
 * BufferCopier - copies float arrays into the native buffer of a vertex buffer.
 */
class BufferCopier implements BufferFiller {

	@Override
	public final void fillBuffer(float[] src, VertexBuffer dest) {
		// Copies the whole source array from offset 0 into the buffer's native storage.
		BufferUtils.copy(src, dest.buffer, src.length, 0);
	}
	
}
