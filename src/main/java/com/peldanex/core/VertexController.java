package com.peldanex.core;

/**
 * Edits the vertices of a mesh. It keeps its own copy of the positions, so edits accumulate;
 * Mesh.applyVertexController calls onFrame and writes the copy back into the mesh.
 */
public abstract class VertexController {

	private Vector3[] vertices;

	final void init(Mesh mesh) {
		// init must run before apply, which otherwise throws on the null array.
		vertices = new Vector3[mesh.vertexCount];
		for (int i = 0; i < vertices.length; i++) {
			vertices[i] = new Vector3(mesh.xOrg[i], mesh.yOrg[i], mesh.zOrg[i]);
		}
	}

	final void apply(Mesh mesh) {
		// onFrame runs before the write-back, so this frame's edits reach the mesh.
		onFrame();
		// Only the vertexCount taken at init is copied back.
		for (int i = 0; i < vertices.length; i++) {
			mesh.xOrg[i] = vertices[i].x;
			mesh.yOrg[i] = vertices[i].y;
			mesh.zOrg[i] = vertices[i].z;
		}
	}

	public abstract void onFrame();

	public final Vector3[] getVertices() {
		return vertices;
	}
}
