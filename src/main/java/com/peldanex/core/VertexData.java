package com.peldanex.core;

import java.io.Serializable;

/**
 * Texture coordinates and colors per point, and the vertex store of a mesh.
 */
final class VertexData implements Serializable {

	float[] u, v;

	float[] colors;

	float[][] layerU, layerV;

	int size;

	private Mesh mesh;

	VertexData(int size, Mesh mesh) {
		this.size = size;
		this.mesh = mesh;
		// colors and the layer arrays start null.
		u = new float[size];
		v = new float[size];
	}

	final void setMesh(Mesh mesh) {
		this.mesh = mesh;
	}

	/** Appends a vertex to the mesh and returns its index. */
	final int addVertex(float x, float y, float z) {
		// There is no capacity check, so the mesh arrays must have room for one more vertex.
		int i = mesh.vertexCount++;
		mesh.xOrg[i] = x;
		mesh.yOrg[i] = y;
		mesh.zOrg[i] = z;
		return i;
	}

	/** @return the index of the vertex at exactly this position, or -1 */
	final int findVertex(float x, float y, float z) {
		for (int i = 0; i < mesh.vertexCount; i++) {
			// Positions must match exactly in all three coordinates, so 0.1 and 0.1000001 count as
			// different vertices.
			if (mesh.xOrg[i] == x && mesh.yOrg[i] == y && mesh.zOrg[i] == z) {
				return i;
			}
		}
		return -1;
	}

	final void createLayers() {
		if (layerU == null) {
			// There is one layer fewer than the sample count: 4 samples give 3 arrays of size
			// entries each. They are created only once.
			layerU = new float[Config.sampleCount - 1][size];
			layerV = new float[Config.sampleCount - 1][size];
		}
	}
}
