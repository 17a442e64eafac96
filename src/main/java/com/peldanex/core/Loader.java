/*
 * Builds Object3Ds from a stream, either by Java deserialization or by walking the little-endian
 * chunk tree of a 3DS file. readChunks recurses through container chunks and hands each
 * triangle-mesh chunk to readMesh, which adds one raw polygon per face.
 */
package com.peldanex.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads objects: Java-serialized Object3Ds and 3DS models.
 */
public final class Loader {

	/**
	 * Reads one Java-serialized Object3D and closes the stream.
	 */
	public static Object3D loadSerializedObject(InputStream in) {
		try (ObjectInputStream ois = new ObjectInputStream(in)) {
			return (Object3D) ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new RuntimeException("Couldn't read serialized object", e);
		}
	}

	/**
	 * Reads the triangle meshes of a 3DS file: one unbuilt Object3D per mesh that has faces, with
	 * its texture coordinates, its coordinates multiplied by scale.
	 */
	public static Object3D[] loadModels(InputStream in, float scale) throws IOException {
		ByteBuffer data = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
		// A 3DS file starts with the main chunk id 0x4D4D, and under 6 bytes not even one chunk
		// header fits.
		if (data.limit() < 6 || data.getShort(0) != 0x4D4D) {
			throw new IOException("Not a 3DS file");
		}
		List<Object3D> models = new ArrayList<Object3D>();
		// Reads past the end of a truncated or malformed file throw runtime exceptions, which are
		// reported here as IOException.
		try {
			readChunks(data, 0, data.limit(), scale, models);
		} catch (RuntimeException e) {
			throw new IOException("Broken 3DS file", e);
		}
		return models.toArray(new Object3D[0]);
	}

	/** Reads the chunks from pos to end; containers are read through, the rest skipped. */
	private static void readChunks(ByteBuffer data, int pos, int end, float scale, List<Object3D> models) {
		while (pos + 6 <= end) {
			int id = data.getShort(pos) & 0xFFFF;
			// A chunk header is a 2-byte id and a 4-byte length that counts the header itself, so
			// next is the following sibling; a chunk at 10 with length 20 is followed by one at
			// 30.
			int next = pos + data.getInt(pos + 2);
			switch (id) {
			case 0x4D4D: // main
			case 0x3D3D: // editor
				readChunks(data, pos + 6, next, scale, models);
				break;
			case 0x4000: // named object: the name, then its meshes
				int start = pos + 6;
				// Skips the zero-terminated object name, leaving start one byte past the 0.
				while (data.get(start++) != 0) {
				}
				readChunks(data, start, next, scale, models);
				break;
			case 0x4100: // triangle mesh
				Object3D model = readMesh(data, pos + 6, next, scale);
				if (model != null) {
					models.add(model);
				}
				break;
			}
			pos = next;
		}
	}

	private static Object3D readMesh(ByteBuffer data, int pos, int end, float scale) {
		float[] vertices = null, uvs = null;
		int faceStart = -1;
		while (pos + 6 <= end) {
			int id = data.getShort(pos) & 0xFFFF;
			int next = pos + data.getInt(pos + 2);
			if (id == 0x4110) {
				vertices = readFloats(data, pos + 6, 3, scale);
			} else if (id == 0x4140) {
				uvs = readFloats(data, pos + 6, 2, 1);
			} else if (id == 0x4120) {
				faceStart = pos + 6;
			}
			pos = next;
		}
		// A mesh without a face list yields no model, even if it has vertices.
		if (faceStart < 0) {
			return null;
		}
		int faces = data.getShort(faceStart) & 0xFFFF;
		Object3D model = new Object3D(faces);
		for (int f = 0; f < faces; f++) {
			int[] p = new int[3];
			for (int k = 0; k < 3; k++) {
				// Each face record takes 8 bytes: three unsigned 2-byte point indices, then 2
				// bytes that are not read.
				p[k] = data.getShort(faceStart + 2 + f * 8 + k * 2) & 0xFFFF;
			}
			float[] uv = new float[6];
			// Without a texture-coordinate chunk, every corner keeps u and v at 0.
			for (int k = 0; uvs != null && k < 3; k++) {
				uv[k * 2] = uvs[p[k] * 2];
				uv[k * 2 + 1] = uvs[p[k] * 2 + 1];
			}
			model.addPolygonRaw(vertices[p[0] * 3], vertices[p[0] * 3 + 1], vertices[p[0] * 3 + 2], uv[0], uv[1],
					vertices[p[1] * 3], vertices[p[1] * 3 + 1], vertices[p[1] * 3 + 2], uv[2], uv[3],
					vertices[p[2] * 3], vertices[p[2] * 3 + 1], vertices[p[2] * 3 + 2], uv[4], uv[5], -1);
		}
		return model;
	}

	private static float[] readFloats(ByteBuffer data, int pos, int perItem, float scale) {
		// The list starts with an unsigned 2-byte count, followed by count*perItem floats, each
		// multiplied by scale.
		float[] values = new float[(data.getShort(pos) & 0xFFFF) * perItem];
		for (int i = 0; i < values.length; i++) {
			values[i] = data.getFloat(pos + 2 + i * 4) * scale;
		}
		return values;
	}
}
