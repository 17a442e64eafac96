package com.peldanex.core;

/**
 * Simple shapes, built unbuilt with texture coordinates 0..1.
 */
public final class Primitives {

	/**
	 * @return a square of side size in the XY plane (z = 0), centered on the origin
	 */
	public static Object3D createPlane(float size) {
		// h is half the side, so size 2 puts the corners at plus and minus 1.
		float h = size / 2;
		Object3D plane = new Object3D(2);
		// Both triangles share the diagonal from (-h,-h) to (h,h).
		plane.addPolygonRaw(-h, -h, 0, 0, 0, -h, h, 0, 0, 1, h, h, 0, 1, 1, -1);
		plane.addPolygonRaw(-h, -h, 0, 0, 0, h, h, 0, 1, 1, h, -h, 0, 1, 0, -1);
		return plane;
	}

	/**
	 * @return a unit cube centered on the origin; its faces are, two polygons each, in the order
	 *         -z, +z, -y, +y, -x, +x
	 */
	public static Object3D createBox() {
		float[][] c = new float[8][];
		for (int i = 0; i < 8; i++) {
			// Bits 0, 1 and 2 of i pick x, y and z: i = 5 (binary 101) gives (0.5, -0.5, 0.5).
			c[i] = new float[] { (i & 1) - 0.5f, ((i >> 1) & 1) - 0.5f, ((i >> 2) & 1) - 0.5f };
		}
		int[][] faces = { { 0, 2, 3, 1 }, { 4, 5, 7, 6 }, { 0, 1, 5, 4 }, { 2, 6, 7, 3 }, { 0, 4, 6, 2 }, { 1, 3, 7, 5 } };
		// The capacity is 12, that is 6 faces times 2 triangles.
		Object3D box = new Object3D(12);
		for (int[] f : faces) {
			float[] a = c[f[0]], b = c[f[1]], d = c[f[2]], e = c[f[3]];
			// Each quad a,b,d,e is split along its a-d diagonal, with u,v of 0,0, 0,1, 1,1 and 1,0
			// at its corners.
			box.addPolygonRaw(a[0], a[1], a[2], 0, 0, b[0], b[1], b[2], 0, 1, d[0], d[1], d[2], 1, 1, -1);
			box.addPolygonRaw(a[0], a[1], a[2], 0, 0, d[0], d[1], d[2], 1, 1, e[0], e[1], e[2], 1, 0, -1);
		}
		return box;
	}
}
