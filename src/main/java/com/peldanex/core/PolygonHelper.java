/*
 * Exposes an Object3D's polygon count and per-polygon texture ids by reading and writing the
 * owner's mesh and textureIds directly.
 */
package com.peldanex.core;

/**
 * Polygon-level access to an Object3D.
 */
public final class PolygonHelper {

	private final Object3D owner;

	PolygonHelper(Object3D owner) {
		this.owner = owner;
	}

	public final int getPolygonCount() {
		return owner.mesh.polygonCount;
	}

	public final void setPolygonTexture(int polygonId, int textureId) {
		owner.textureIds[polygonId] = textureId;
	}
}
