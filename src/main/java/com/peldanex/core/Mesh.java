package com.peldanex.core;

import java.io.Serializable;
import java.util.List;

/**
 * The mesh of an Object3D: vertex positions and normals, the points (polygon corners, each
 * pointing at a vertex) and the polygons. The animated arrays x..nz are the same arrays as
 * xOrg..nzOrg, so animation writes what culling and copying read.
 */
public final class Mesh implements Serializable {

	/**
	 * A bboxStart of 0 means the mesh has no bounding box corner vertices.
	 */
	int vertexCount, pointCount, polygonCount, maxPoints, bboxStart, bboxEnd;

	/** point index to vertex index */
	int[] coords;

	/** polygon index to its three point indices */
	int[][] polygonPoints;

	float[] xOrg, yOrg, zOrg, nxOrg, nyOrg, nzOrg;

	float[] x, y, z, nx, ny, nz;

	boolean normalsCalculated, processed;

	transient VertexController controller;

	List modifiers;

	Mesh(int maxVertices) {
		maxPoints = maxVertices;
		coords = new int[maxVertices];
		// There is room for maxVertices / 3 + 1 polygons, e.g. 9 points give 4 rows.
		polygonPoints = new int[maxVertices / 3 + 1][3];
		x = xOrg = new float[maxVertices];
		y = yOrg = new float[maxVertices];
		z = zOrg = new float[maxVertices];
		nx = nxOrg = new float[maxVertices];
		ny = nyOrg = new float[maxVertices];
		nz = nzOrg = new float[maxVertices];
	}

	/** The number of mesh vertices, the bounding box corners left out. */
	private int meshVertices() {
		return bboxStart != 0 ? bboxStart : vertexCount;
	}

	/**
	 * @return {minX, maxX, minY, maxY, minZ, maxZ} of the mesh vertices
	 */
	final float[] getBoundingBox() {
		float[] box = { Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE,
				Float.MAX_VALUE, -Float.MAX_VALUE };
		int n = meshVertices();
		for (int i = 0; i < n; i++) {
			box[0] = Math.min(box[0], xOrg[i]);
			box[1] = Math.max(box[1], xOrg[i]);
			box[2] = Math.min(box[2], yOrg[i]);
			box[3] = Math.max(box[3], yOrg[i]);
			box[4] = Math.min(box[4], zOrg[i]);
			box[5] = Math.max(box[5], zOrg[i]);
		}
		// With no vertices the box is all zeros instead of the ±MAX_VALUE starting values.
		if (n == 0) {
			box = new float[6];
		}
		return box;
	}

	/** @return the mean of the mesh vertices */
	final Vector3 getCenter() {
		Vector3 c = new Vector3();
		int n = meshVertices();
		for (int i = 0; i < n; i++) {
			c.x += xOrg[i];
			c.y += yOrg[i];
			c.z += zOrg[i];
		}
		if (n > 0) {
			// n is 0 only for an empty mesh, whose center stays at the origin.
			c.scale(1f / n);
		}
		return c;
	}

	/** Vertex normals as the normalized sum of the normals of the polygons that use them. */
	final void calcNormals() {
		for (int i = 0; i < vertexCount; i++) {
			nxOrg[i] = nyOrg[i] = nzOrg[i] = 0;
		}
		for (int p = 0; p < polygonCount; p++) {
			int a = coords[polygonPoints[p][0]], b = coords[polygonPoints[p][1]], c = coords[polygonPoints[p][2]];
			float ux = xOrg[b] - xOrg[a], uy = yOrg[b] - yOrg[a], uz = zOrg[b] - zOrg[a];
			float vx = xOrg[c] - xOrg[a], vy = yOrg[c] - yOrg[a], vz = zOrg[c] - zOrg[a];
			// The cross product is not normalized, so larger polygons weigh more in each vertex
			// normal, and the direction follows the a, b, c winding.
			float fx = uy * vz - uz * vy, fy = uz * vx - ux * vz, fz = ux * vy - uy * vx;
			for (int v : new int[] { a, b, c }) {
				nxOrg[v] += fx;
				nyOrg[v] += fy;
				nzOrg[v] += fz;
			}
		}
		for (int i = 0; i < vertexCount; i++) {
			float len = (float) Math.sqrt(nxOrg[i] * nxOrg[i] + nyOrg[i] * nyOrg[i] + nzOrg[i] * nzOrg[i]);
			// A vertex used by no polygon, or only by degenerate ones, keeps a zero normal.
			if (len != 0) {
				nxOrg[i] /= len;
				nyOrg[i] /= len;
				nzOrg[i] /= len;
			}
		}
		normalsCalculated = true;
	}

	/** @return a deep copy without the vertex controller */
	final Mesh copyMesh() {
		Mesh f = new Mesh(maxPoints);
		f.vertexCount = vertexCount;
		f.pointCount = pointCount;
		f.polygonCount = polygonCount;
		f.bboxStart = bboxStart;
		f.bboxEnd = bboxEnd;
		f.normalsCalculated = normalsCalculated;
		f.processed = processed;
		// The copy gets the same modifiers list object; the list is not duplicated.
		f.modifiers = modifiers;
		System.arraycopy(coords, 0, f.coords, 0, coords.length);
		for (int i = 0; i < polygonPoints.length; i++) {
			System.arraycopy(polygonPoints[i], 0, f.polygonPoints[i], 0, 3);
		}
		// Copying into the new xOrg arrays fills x..nz as well, because the new mesh aliases them.
		System.arraycopy(xOrg, 0, f.xOrg, 0, maxPoints);
		System.arraycopy(yOrg, 0, f.yOrg, 0, maxPoints);
		System.arraycopy(zOrg, 0, f.zOrg, 0, maxPoints);
		System.arraycopy(nxOrg, 0, f.nxOrg, 0, maxPoints);
		System.arraycopy(nyOrg, 0, f.nyOrg, 0, maxPoints);
		System.arraycopy(nzOrg, 0, f.nzOrg, 0, maxPoints);
		return f;
	}

	/**
	 * Moves every vertex by the translation row of translation. The pivot is not applied: callers
	 * reset the translation afterwards, not the pivot.
	 */
	final void translateMesh(Matrix4 translation, Matrix4 pivot) {
		// Only row 3 of translation is read; its rotation part has no effect.
		float[] t = translation.mat[3];
		// The loop runs to vertexCount, so the bounding box corners move with the mesh.
		for (int i = 0; i < vertexCount; i++) {
			xOrg[i] += t[0];
			yOrg[i] += t[1];
			zOrg[i] += t[2];
		}
	}

	/**
	 * Rotates (and scales) every vertex about (cx, cy, cz) by the 3x3 part of rot; normals are
	 * rotated and the scale divided out of them.
	 */
	final void rotateMesh(Matrix4 rot, float cx, float cy, float cz, float scale) {
		float[][] m = rot.mat;
		for (int i = 0; i < vertexCount; i++) {
			float px = xOrg[i] - cx, py = yOrg[i] - cy, pz = zOrg[i] - cz;
			// This is the row-vector product p * M over the 3x3 part, the same convention as
			// Matrix4.
			xOrg[i] = px * m[0][0] + py * m[1][0] + pz * m[2][0] + cx;
			yOrg[i] = px * m[0][1] + py * m[1][1] + pz * m[2][1] + cy;
			zOrg[i] = px * m[0][2] + py * m[1][2] + pz * m[2][2] + cz;
			float qx = nxOrg[i], qy = nyOrg[i], qz = nzOrg[i];
			// Dividing by scale undoes a uniform scale in rot, so unit normals stay unit length;
			// scale must not be 0.
			nxOrg[i] = (qx * m[0][0] + qy * m[1][0] + qz * m[2][0]) / scale;
			nyOrg[i] = (qx * m[0][1] + qy * m[1][1] + qz * m[2][1]) / scale;
			nzOrg[i] = (qx * m[0][2] + qy * m[1][2] + qz * m[2][2]) / scale;
		}
	}

	/**
	 * Would release data the GPU copy makes redundant. Kept as is: clones of stripped meshes are
	 * refused, and the game clones its templates for every level.
	 */
	final void strip(SceneManager scene, Object3D owner) {
	}

	/** Vertex data is kept in the mesh itself; nothing to apply. */
	final void applyVertexData(VertexData data) {
	}

	/** The arrays are already sized by the object; nothing to compact. */
	public final void compact() {
	}

	/** @return the number of distinct vertex positions (bounding box corners included) */
	public final int getUniqueVertexCount() {
		return vertexCount;
	}

	/** @return the number of polygon corners */
	public final int getVertexCount() {
		return pointCount;
	}

	/** Attaches a controller, which takes a copy of the current vertex positions. */
	public final void setVertexController(VertexController controller) {
		// The field is set before init runs, so init sees a mesh that already holds this
		// controller.
		this.controller = controller;
		controller.init(this);
	}

	/** Runs the controller and writes its vertex positions back into the mesh. */
	public final void applyVertexController() {
		// A controller must have been set first; this method does not check for one.
		controller.apply(this);
	}
}
